// Stand-in for Minecraft's class_1741 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_1741 {
    public static class class_9196 {
    }
}
