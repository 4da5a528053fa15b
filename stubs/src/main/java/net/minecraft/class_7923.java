// Stand-in for Minecraft's class_7923 (the game's registries); only what this project uses.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_6875<?>> field_41145 = new class_2378<>();
    public static final class_2378<class_3773> field_41146 = new class_2378<>();
    public static final class_2378<class_7151<?>> field_41147 = new class_2378<>();
    public static final class_2378<class_3828<?>> field_41161 = new class_2378<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1761> field_44687 = new class_2378<>(class_7924.field_44688);
    public static final class_2378<class_9331<?>> field_49658 = new class_2378<>(class_7924.field_49659);
    public static final class_2378<class_1741> field_48976 = new class_2378<>(class_7924.field_48977);
    public static final class_2378<class_1320> field_41190 = new class_2378<>(class_7924.field_41251);
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254);
    public static final class_2378<class_1865<?>> field_41189 = new class_2378<>(class_7924.field_41216);

    static {
        // Only these seven vanilla entries are registered, and every other registry here starts
        // empty, whereas Minecraft's registries hold every vanilla entity type and item, so other
        // vanilla ids are not found in this stub.
        class_2378.method_10230(field_41177, class_2960.method_60656("player"), class_1299.field_6097);
        class_2378.method_10230(field_41177, class_2960.method_60656("arrow"), class_1299.field_6122);
        class_2378.method_10230(field_41177, class_2960.method_60656("pig"), class_1299.field_6093);
        class_2378.method_10230(field_41177, class_2960.method_60656("sheep"), class_1299.field_6115);
        class_2378.method_10230(field_41177, class_2960.method_60656("goat"), class_1299.field_30052);
        class_2378.method_10230(field_41178, class_2960.method_60656("shield"), class_1802.field_8255);
        class_2378.method_10230(field_41178, class_2960.method_60656("iron_chestplate"), class_1802.field_8523);
    }

    private class_7923() {
    }
}
