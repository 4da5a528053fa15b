// Stand-in for Minecraft's class_7 (a kind of path node: open, water, lava, fire, ...); only what this project uses.
package net.minecraft;

public enum class_7 {
    field_7,  // open
    field_18, // water
    field_14, // lava
    field_3   // damaging fire
}
