// Stand-in for Minecraft's class_2315 (the dispenser block: its facing property); only what this project uses.
package net.minecraft;

public class class_2315 {
    public static final class_2754<class_2350> field_10918 = class_2741.field_12525;
}
