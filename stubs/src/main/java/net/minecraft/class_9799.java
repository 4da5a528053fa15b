// Stand-in for Minecraft's class_9799 (a native buffer allocator); only what this project uses.
package net.minecraft;

public class class_9799 {
    public class_9799(int size) {
    }
}
