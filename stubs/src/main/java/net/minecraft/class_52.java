// Stand-in for Minecraft's class_52 (a loot table); only what this project uses.
package net.minecraft;

public class class_52 {
}
