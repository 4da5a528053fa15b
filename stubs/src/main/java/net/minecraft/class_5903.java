// Stand-in for Minecraft's class_5903 (the packet setting the subtitle shown under a title); only what this project uses.
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596<Object> {}
