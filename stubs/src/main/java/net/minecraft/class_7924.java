// Stand-in for Minecraft's class_7924 (the keys of the game's registries); only what this project uses.
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 =
            class_5321.method_29180(class_2960.method_60656("item"));
    public static final class_5321<class_2378<class_1299<?>>> field_41266 =
            class_5321.method_29180(class_2960.method_60656("entity_type"));
    public static final class_5321<class_2378<class_9331<?>>> field_49659 =
            class_5321.method_29180(class_2960.method_60656("data_component_type"));
    public static final class_5321<class_2378<class_1741>> field_48977 =
            class_5321.method_29180(class_2960.method_60656("armor_material"));
    /**
     * Minecraft names this registry creative_mode_tab, but this stub uses item_group, so keys
     * built on it, such as the spawn-eggs tab key, carry a different registry id than in the game.
     */
    public static final class_5321<class_2378<class_1761>> field_44688 =
            class_5321.method_29180(class_2960.method_60656("item_group"));
    public static final class_5321<class_2378<class_3195>> field_41246 =
            class_5321.method_29180(class_2960.method_60656("worldgen/structure"));
    public static final class_5321<class_2378<class_52>> field_50079 =
            class_5321.method_29180(class_2960.method_60656("loot_table"));
    public static final class_5321<class_2378<class_2248>> field_41254 =
            class_5321.method_29180(class_2960.method_60656("block"));
    public static final class_5321<class_2378<class_1865<?>>> field_41216 =
            class_5321.method_29180(class_2960.method_60656("recipe_serializer"));
    public static final class_5321<class_2378<class_1320>> field_41251 =
            class_5321.method_29180(class_2960.method_60656("attribute"));
    public static final class_5321<class_2378<class_2396<?>>> field_41210 =
            class_5321.method_29180(class_2960.method_60656("particle_type"));
    public static final class_5321<class_2378<class_3414>> field_41225 =
            class_5321.method_29180(class_2960.method_60656("sound_event"));
    public static final class_5321<class_2378<class_8110>> field_42534 =
            class_5321.method_29180(class_2960.method_60656("damage_type"));
}
