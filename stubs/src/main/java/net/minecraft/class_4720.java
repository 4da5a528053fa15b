// Stand-in for Minecraft's class_4720 (vertex consumer helpers: a union of two consumers); only what this project uses.
package net.minecraft;

public final class class_4720 {
    private class_4720() {
    }

    /**
     * If the same consumer is passed twice, the union writes each vertex into it twice; Minecraft
     * rejects that pair with an IllegalArgumentException.
     */
    public static class_4588 method_24037(class_4588 first, class_4588 second) {
        return new Union(first, second);
    }

    private record Union(class_4588 first, class_4588 second) implements class_4588 {
        @Override
        public class_4588 method_22912(float x, float y, float z) {
            first.method_22912(x, y, z);
            second.method_22912(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            first.method_1336(red, green, blue, alpha);
            second.method_1336(red, green, blue, alpha);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            first.method_22913(u, v);
            second.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            first.method_60796(u, v);
            second.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            first.method_22921(u, v);
            second.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            first.method_22914(x, y, z);
            second.method_22914(x, y, z);
            return this;
        }

        @Override
        public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
                float normalX, float normalY, float normalZ) {
            first.method_23919(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ);
            second.method_23919(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ);
        }
    }
}
