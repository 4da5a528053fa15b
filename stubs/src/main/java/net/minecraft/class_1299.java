// Stand-in for Minecraft's class_1299 (an entity type: name and size); only what this project uses.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 =
            new class_1299<>(class_2561.method_43471("entity.minecraft.player"), 0.6f, 1.8f, 1.62f);

    private final class_2561 name;
    private final float width, height, eyeHeight;

    public class_1299(class_2561 name, float width, float height, float eyeHeight) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public class_2561 method_5897() {
        return name;
    }

    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }

    public float method_18386() {
        return eyeHeight;
    }
}
