// Stand-in for Minecraft's class_2689 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_2689 {
    public static class class_2690 {
    }
}
