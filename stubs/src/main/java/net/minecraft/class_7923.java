// Stand-in for Minecraft's class_7923 (the game's registries); only what this project uses.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_6875<?>> field_41145 = new class_2378<>();
    public static final class_2378<class_3773> field_41146 = new class_2378<>();
    public static final class_2378<class_7151<?>> field_41147 = new class_2378<>();
    public static final class_2378<class_3828<?>> field_41161 = new class_2378<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();
    public static final class_2378<class_1792> field_41178 = new class_2378<>();

    static {
        class_2378.method_10230(field_41177, class_2960.method_60656("player"), class_1299.field_6097);
        class_2378.method_10230(field_41177, class_2960.method_60656("arrow"), class_1299.field_6122);
    }

    private class_7923() {
    }
}
