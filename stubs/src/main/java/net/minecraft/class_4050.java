// Stand-in for Minecraft's class_4050 (an entity's pose, which can change its size); only what this project uses.
package net.minecraft;

public enum class_4050 {
    field_18076 // standing
}
