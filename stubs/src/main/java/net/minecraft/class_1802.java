// Stand-in for Minecraft's class_1802 (the items; field_8107 is the arrow, field_8255 the shield, field_8523 the iron chestplate); only what this project uses.
package net.minecraft;

import java.util.List;
import java.util.Map;

public final class class_1802 {
    public static final class_1792 field_8687 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8107 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8371 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8475 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8662 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8802 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_49814 = new class_1792(new class_1792.class_1793());
    /**
     * The game's shield and iron chestplate are damageable and stack to one; here both stack to
     * 64.
     */
    public static final class_1792 field_8255 = new class_1819(new class_1792.class_1793());
    public static final class_1792 field_8523 = new class_1738(class_6880.method_40223(new class_1741(Map.of(class_1738.class_8051.field_41935, 6),
            9, null, null, List.of(), 0, 0)), class_1738.class_8051.field_41935, new class_1792.class_1793());

    private class_1802() {
    }
}
