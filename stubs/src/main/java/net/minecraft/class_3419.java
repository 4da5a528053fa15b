// Stand-in for Minecraft's class_3419 (a sound category); only what this project uses.
package net.minecraft;

public enum class_3419 {
    field_15251, // hostile
    field_15254, // neutral
    field_15245, // blocks
    field_15248  // players
}
