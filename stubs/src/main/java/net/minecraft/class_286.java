// Stand-in for Minecraft's class_286 (draws a built buffer with the current shader: here only counts the vertices, which the host reads per frame); only what this project uses.
package net.minecraft;

public final class class_286 {
    private static int vertices;

    private class_286() {
    }

    public static void method_43433(class_9801 buffer) {
        vertices += buffer.vertexCount();
    }

    public static int drainVertices() {
        int drawn = vertices;
        vertices = 0;
        return drawn;
    }
}
