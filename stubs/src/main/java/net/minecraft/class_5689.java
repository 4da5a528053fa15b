// Stand-in for Minecraft's class_5689 (the pointed dripstone block: its properties); only what this project uses.
package net.minecraft;

public class class_5689 {
    public static final class_2754<class_2350> field_28050 = class_2754.method_11850("vertical_direction", class_2350.class);
    public static final class_2754<class_5691> field_28051 = class_2754.method_11850("thickness", class_5691.class);
}
