// Stand-in for Minecraft's class_4066 (the particles option: all, decreased, minimal); only what this project uses.
package net.minecraft;

public enum class_4066 {
    field_18197,
    field_18198,
    field_18199
}
