// Stand-in for Minecraft's class_6367 (a plain framebuffer of a given size); only what this project uses.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(int width, int height, boolean useDepth, boolean onMac) {
        super(width, height);
    }
}
