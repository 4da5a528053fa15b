// Stand-in for Minecraft's class_1268 (a hand: main or off); only what this project uses.
package net.minecraft;

public enum class_1268 {
    field_5808, // main hand
    field_5810  // off hand
}
