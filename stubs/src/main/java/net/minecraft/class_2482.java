// Stand-in for Minecraft's class_2482 (the slab block: its type property); only what this project uses.
package net.minecraft;

public class class_2482 {
    public static final class_2754<class_2771> field_11501 = class_2754.method_11850("type", class_2771.class);
}
