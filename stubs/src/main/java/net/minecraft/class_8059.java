// Stand-in for Minecraft's class_8059 (TODO: what it is); only what this project uses.
package net.minecraft;

public interface class_8059 {}
