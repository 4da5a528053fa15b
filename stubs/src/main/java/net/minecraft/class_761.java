// Stand-in for Minecraft's class_761 (the world renderer: packed light at a position); only what this project uses.
package net.minecraft;

public class class_761 {
    // The stand-in world has no light engine: open sky (15) and no block light.
    public static int method_23794(class_1937 world, class_2338 pos) {
        return class_765.method_23687(0, 15);
    }
}
