// Stand-in for Minecraft's class_276 (a framebuffer: size, GL ids; binding, resizing and deleting do nothing); only what this project uses.
package net.minecraft;

public abstract class class_276 {
    private static int nextId = 1;

    public int field_1482; // texture width
    public int field_1481; // texture height
    public final int field_1476 = nextId++; // framebuffer id
    private final int colorAttachment = nextId++;

    protected class_276(int width, int height) {
        method_1234(width, height, false);
    }

    public void method_1234(int width, int height, boolean onMac) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public void method_1235(boolean setViewport) {
    }

    public int method_30277() {
        return colorAttachment;
    }

    public void method_1238() {
    }
}
