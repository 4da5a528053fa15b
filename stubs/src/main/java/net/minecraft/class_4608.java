// Stand-in for Minecraft's class_4608 (the overlay texture: packed overlay coordinates); only what this project uses.
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = method_23625(0, 10);

    private class_4608() {
    }

    public static int method_23625(int u, int v) {
        return u | v << 16;
    }
}
