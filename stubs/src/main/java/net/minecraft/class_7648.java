// Stand-in for Minecraft's class_7648 (callbacks run when a packet has been sent); only what this project uses.
package net.minecraft;

public interface class_7648 {}
