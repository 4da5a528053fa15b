// Stand-in for Minecraft's class_290 (the vertex formats); only what this project uses.
package net.minecraft;

/**
 * The vertex formats, kept only as lists of element names, without Minecraft's element types, byte
 * sizes and offsets.
 */
public final class class_290 {
    public static final class_293 field_1590 = new class_293("Position", "Color", "UV0", "UV2", "Normal");
    public static final class_293 field_1580 = new class_293("Position", "Color", "UV0", "UV1", "UV2", "Normal");
    public static final class_293 field_1584 = new class_293("Position", "UV0", "Color", "UV2");
    public static final class_293 field_1592 = new class_293("Position");
    public static final class_293 field_1576 = new class_293("Position", "Color");
    public static final class_293 field_29337 = new class_293("Position", "Color", "Normal");
    public static final class_293 field_21468 = new class_293("Position", "Color", "UV2");
    public static final class_293 field_1585 = new class_293("Position", "UV0");
    public static final class_293 field_1575 = new class_293("Position", "UV0", "Color");
    public static final class_293 field_20888 = new class_293("Position", "Color", "UV0", "UV2");
    public static final class_293 field_1586 = new class_293("Position", "UV0", "UV2", "Color");
    public static final class_293 field_1577 = new class_293("Position", "UV0", "Color", "Normal");

    private class_290() {
    }
}
