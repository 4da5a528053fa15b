// Stand-in for Minecraft's class_811 (the item display context: how a held or dropped item is transformed); only what this project uses.
package net.minecraft;

public enum class_811 {
    field_4315,
    field_4320
}
