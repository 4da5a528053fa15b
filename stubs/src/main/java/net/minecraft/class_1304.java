// Stand-in for Minecraft's class_1304 (an equipment slot); only what this project uses.
package net.minecraft;

public enum class_1304 {
    field_6173, // main hand
    field_6171  // off hand
}
