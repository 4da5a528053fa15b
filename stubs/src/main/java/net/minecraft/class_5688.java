// Stand-in for Minecraft's class_5688 (TODO: what it is); only what this project uses.
package net.minecraft;

public interface class_5688 {}
