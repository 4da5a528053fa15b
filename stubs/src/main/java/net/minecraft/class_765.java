// Stand-in for Minecraft's class_765 (light map helpers: block and sky light packed in one int); only what this project uses.
package net.minecraft;

public class class_765 {
    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int method_24186(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    public static int method_24187(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
