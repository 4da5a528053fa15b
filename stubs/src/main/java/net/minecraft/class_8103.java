// Stand-in for Minecraft's class_8103 (the damage type tags); only what this project uses.
package net.minecraft;

public final class class_8103 {
    public static final class_6862<class_8110> field_42246 = of("is_fire");
    public static final class_6862<class_8110> field_42247 = of("is_projectile");
    public static final class_6862<class_8110> field_42249 = of("is_explosion");
    public static final class_6862<class_8110> field_42250 = of("is_fall");
    public static final class_6862<class_8110> field_42251 = of("is_drowning");
    public static final class_6862<class_8110> field_42241 = of("bypasses_armor");

    private class_8103() {
    }

    private static class_6862<class_8110> of(String name) {
        // Membership comes only from tag files found on the class path, not from a world's loaded
        // data packs.
        return class_6862.method_40092(class_7924.field_42534, class_2960.method_60656(name));
    }
}
