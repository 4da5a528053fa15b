// Stand-in for Minecraft's class_1294 (the status effects); only what this project uses.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = class_6880.method_40223(new class_1291()); // speed
    public static final class_6880<class_1291> field_5909 = class_6880.method_40223(new class_1291()); // slowness
    public static final class_6880<class_1291> field_5901 = class_6880.method_40223(new class_1291()); // mining fatigue
    public static final class_6880<class_1291> field_5912 = class_6880.method_40223(new class_1291()); // glowing
    public static final class_6880<class_1291> field_5916 = class_6880.method_40223(new class_1291()); // nausea
    public static final class_6880<class_1291> field_5919 = class_6880.method_40223(new class_1291()); // blindness

    private class_1294() {
    }
}
