// Stand-in for Minecraft's class_1738 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_1738 {
    public static class class_8051 {
    }
}
