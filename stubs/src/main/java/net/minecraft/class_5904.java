// Stand-in for Minecraft's class_5904 (the packet showing a title on the player's screen); only what this project uses.
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596<Object> {}
