// Stand-in for Minecraft's class_7923 (the game's registries); only what this project uses.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();

    static {
        class_2378.method_10230(field_41177, class_2960.method_60656("player"), class_1299.field_6097);
    }

    private class_7923() {
    }
}
