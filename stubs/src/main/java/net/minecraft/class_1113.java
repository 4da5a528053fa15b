// Stand-in for Minecraft's class_1113 (a sound instance: a sound to play); only what this project uses.
package net.minecraft;

public interface class_1113 {
}
