// Stand-in for Minecraft's class_4844 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_4844 {}
