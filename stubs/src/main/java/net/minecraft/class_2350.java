// Stand-in for Minecraft's class_2350 (a block face direction); only what this project uses.
package net.minecraft;

public enum class_2350 {
    field_11033, // down
    field_11036, // up
    field_11043, // north
    field_11035, // south
    field_11039, // west
    field_11034  // east
}
