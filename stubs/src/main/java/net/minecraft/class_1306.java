// Stand-in for Minecraft's class_1306 (left or right arm); only what this project uses.
package net.minecraft;

public enum class_1306 {
    field_6182,
    field_6183
}
