// Stand-in for Minecraft's class_2558 (a text click event); only what this project uses.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    public enum class_2559 {
        field_11746 // open a file
    }
}
