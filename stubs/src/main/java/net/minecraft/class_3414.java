// Stand-in for Minecraft's class_3414 (a sound event); only what this project uses.
package net.minecraft;

public class class_3414 {
}
