// Stand-in for Minecraft's class_6025 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_6025 {}
