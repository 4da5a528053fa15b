// Stand-in for Minecraft's class_9285 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_9285 {
    public static class class_9286 {
    }
}
