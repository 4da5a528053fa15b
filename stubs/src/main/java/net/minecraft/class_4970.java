// Stand-in for Minecraft's class_4970 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_4970 {
    public static class class_2251 {
    }
}
