// Stand-in for Minecraft's class_5536 (which mouse button clicked a slot); only what this project uses.
package net.minecraft;

public enum class_5536 {
    field_27013, // left
    field_27014  // right
}
