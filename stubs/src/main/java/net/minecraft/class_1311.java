// Stand-in for Minecraft's class_1311 (the spawn group of an entity type); only what this project uses.
package net.minecraft;

public enum class_1311 {
    field_6302, // monster
    field_6294, // creature
    field_17715 // misc
}
