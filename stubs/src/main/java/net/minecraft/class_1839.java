// Stand-in for Minecraft's class_1839 (how an item is used over time: the animation it plays); only what this project uses.
package net.minecraft;

public enum class_1839 {
    field_8952, // none
    field_8946, // drink
    field_8949  // block
}
