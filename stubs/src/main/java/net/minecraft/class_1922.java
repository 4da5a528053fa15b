// Stand-in for Minecraft's class_1922 (a view of the blocks of a world); only what this project uses.
package net.minecraft;

public interface class_1922 {}
