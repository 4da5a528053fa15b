// Stand-in for Minecraft's class_1266 (the local difficulty at a position); only what this project uses.
package net.minecraft;

public class class_1266 {
}
