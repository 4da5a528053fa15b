// Stand-in for Minecraft's class_2484 (the skull block: its rotation property); only what this project uses.
package net.minecraft;

public class class_2484 {
    public static final class_2758 field_11505 = class_2741.field_12532;
}
