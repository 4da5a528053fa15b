// Stand-in for Minecraft's class_6625 (what saving or loading a structure piece may look things up in); only what this project uses.
package net.minecraft;

public class class_6625 {
}
