// Stand-in for Minecraft's class_287 (a buffer builder: takes the vertices of one draw and counts them); only what this project uses.
package net.minecraft;

public class class_287 implements class_4588 {
    int vertices;

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    public class_9801 method_60800() {
        return new class_9801(vertices);
    }
}
