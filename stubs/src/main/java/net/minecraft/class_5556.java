// Stand-in for Minecraft's class_5556 (the water cauldron block: its fill level property); only what this project uses.
package net.minecraft;

public class class_5556 {
    public static final class_2758 field_27206 = class_2758.method_11867("level", 1, 3);
}
