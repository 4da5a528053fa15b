// Stand-in for Minecraft's class_2510 (the stairs block: its properties); only what this project uses.
package net.minecraft;

public class class_2510 {
    public static final class_2754<class_2350> field_11571 = class_2741.field_12481;
    public static final class_2754<class_2760> field_11572 = class_2754.method_11850("half", class_2760.class);
    public static final class_2746 field_11573 = class_2741.field_12508;
}
