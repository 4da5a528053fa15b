// Stand-in for Minecraft's class_7706 (the keys of the vanilla creative tabs); only what this project uses.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_1761> field_40205 = class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("spawn_eggs"));

    private class_7706() {
    }
}
