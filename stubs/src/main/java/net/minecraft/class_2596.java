// Stand-in for Minecraft's class_2596 (a vanilla network packet, handled by a listener of type T); only what this project uses.
package net.minecraft;

public interface class_2596<T> {}
