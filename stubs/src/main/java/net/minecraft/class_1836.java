// Stand-in for Minecraft's class_1836 (how much a tooltip shows: basic or advanced); only what this project uses.
package net.minecraft;

public interface class_1836 {
}
