// Stand-in for Minecraft's class_2400 (a particle type with no options, itself the effect); only what this project uses.
package net.minecraft;

public class class_2400 implements class_2394 {
}
