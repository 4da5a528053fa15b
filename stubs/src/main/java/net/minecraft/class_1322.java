// Stand-in for Minecraft's class_1322 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_1322 {
    public static class class_1323 {
    }
}
