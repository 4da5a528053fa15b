// Stand-in for Minecraft's class_3749 (the lantern block: its hanging property); only what this project uses.
package net.minecraft;

public class class_3749 {
    public static final class_2746 field_16545 = class_2746.method_11825("hanging");
}
