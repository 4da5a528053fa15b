// Stand-in for Minecraft's class_3730 (why a mob was spawned); only what this project uses.
package net.minecraft;

public enum class_3730 {
    field_16474, // structure
    field_16459  // natural
}
