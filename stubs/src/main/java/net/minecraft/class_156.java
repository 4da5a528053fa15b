// Stand-in for Minecraft's class_156 (utility helpers: the measuring clock); only what this project uses.
package net.minecraft;

public final class class_156 {
    private class_156() {
    }

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
