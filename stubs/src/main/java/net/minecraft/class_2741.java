// Stand-in for Minecraft's class_2741 (the shared block-state properties); only what this project uses.
package net.minecraft;

/**
 * The shared block-state properties; both facing ones here allow all six directions, unlike
 * Minecraft, where one of them is horizontal only.
 */
public final class class_2741 {
    public static final class_2754<class_2350> field_12481 = class_2754.method_11850("facing", class_2350.class);
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class);
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2754<class_2350> field_12525 = class_2754.method_11850("facing", class_2350.class);
    public static final class_2758 field_12532 = class_2758.method_11867("rotation", 0, 15);
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
}
