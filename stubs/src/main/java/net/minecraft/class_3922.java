// Stand-in for Minecraft's class_3922 (the campfire block: its lit property); only what this project uses.
package net.minecraft;

public class class_3922 {
    public static final class_2746 field_17352 = class_2741.field_12548;
}
