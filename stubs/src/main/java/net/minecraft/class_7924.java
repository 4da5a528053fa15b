// Stand-in for Minecraft's class_7924 (the keys of the game's registries); only what this project uses.
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1761>> field_44688 =
            class_5321.method_29180(class_2960.method_60656("item_group"));
    public static final class_5321<class_2378<class_3195>> field_41246 =
            class_5321.method_29180(class_2960.method_60656("worldgen/structure"));
    public static final class_5321<class_2378<class_52>> field_50079 =
            class_5321.method_29180(class_2960.method_60656("loot_table"));
}
