// Stand-in for Minecraft's class_1291 (a kind of status effect); only what this project uses.
package net.minecraft;

public class class_1291 {
}
