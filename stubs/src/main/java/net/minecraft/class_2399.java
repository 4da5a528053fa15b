// Stand-in for Minecraft's class_2399 (the ladder block: its facing property); only what this project uses.
package net.minecraft;

public class class_2399 {
    public static final class_2754<class_2350> field_11253 = class_2741.field_12481;
}
