// Stand-in for Minecraft's class_3675 (keyboard and mouse input utilities; class_307 is the key type); only what this project uses.
package net.minecraft;

public class class_3675 {
    public enum class_307 {
        field_1668, // a keyboard key
        field_1672  // a mouse button
    }
}
