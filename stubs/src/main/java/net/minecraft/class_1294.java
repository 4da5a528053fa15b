// Stand-in for Minecraft's class_1294 (the status effects); only what this project uses.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = class_6880.method_40223(new class_1291()); // speed
    public static final class_6880<class_1291> field_5909 = class_6880.method_40223(new class_1291()); // slowness

    private class_1294() {
    }
}
