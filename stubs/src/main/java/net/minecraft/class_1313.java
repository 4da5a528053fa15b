// Stand-in for Minecraft's class_1313 (what moves an entity: itself, a player's input, a piston...); only what this project uses.
package net.minecraft;

public enum class_1313 {
    field_6308 // self
}
