// Stand-in for Minecraft's class_2596 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_2596 {}
