// Stand-in for Minecraft's class_1802 (the items; field_8107 is the arrow); only what this project uses.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8687 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8107 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8371 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8475 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8662 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8802 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_49814 = new class_1792(new class_1792.class_1793());

    private class_1802() {
    }
}
