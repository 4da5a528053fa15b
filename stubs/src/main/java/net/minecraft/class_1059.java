// Stand-in for Minecraft's class_1059 (a sprite atlas texture); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
    public static final class_2960 field_17898 = class_2960.method_60656("textures/atlas/particles.png");

    private final class_2960 id;
    private final Map<class_2960, class_1058> sprites = new HashMap<>();
    private final class_1058 missing;

    public class_1059(class_2960 id) {
        this.id = id;
        this.missing = new class_1058(id, 0f, 1f, 0f, 1f);
    }

    // Stitches a sprite into this atlas at the given UV bounds.
    public class_1058 add(class_2960 sprite, float minU, float maxU, float minV, float maxV) {
        class_1058 added = new class_1058(id, sprite, minU, maxU, minV, maxV);
        sprites.put(sprite, added);
        return added;
    }

    public class_1058 method_4608(class_2960 sprite) {
        return sprites.getOrDefault(sprite, missing);
    }
}
