// Stand-in for Minecraft's class_5481 (a line of text laid out for drawing); only what this project uses.
package net.minecraft;

public interface class_5481 {}
