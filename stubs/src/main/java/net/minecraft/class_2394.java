// Stand-in for Minecraft's class_2394 (a particle effect that can be shown in a world); only what this project uses.
package net.minecraft;

public interface class_2394 {
}
