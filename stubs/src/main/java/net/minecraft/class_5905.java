// Stand-in for Minecraft's class_5905 (the packet setting a title's fade-in, stay and fade-out ticks); only what this project uses.
package net.minecraft;

public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596<Object> {}
