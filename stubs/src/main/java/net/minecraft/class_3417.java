// Stand-in for Minecraft's class_3417 (the sound events; some are registry entries); only what this project uses.
package net.minecraft;

/**
 * Every sound here is a separate class_3414 carrying no identifier, so sounds differ only by
 * reference; Minecraft's sound events each hold an id and are registered.
 */
public final class class_3417 {
    public static final class_3414 field_14545 = new class_3414();
    public static final class_3414 field_14580 = new class_3414();
    public static final class_3414 field_14600 = new class_3414();
    public static final class_3414 field_14639 = new class_3414();
    public static final class_3414 field_14703 = new class_3414();
    public static final class_3414 field_14706 = new class_3414();
    public static final class_3414 field_14733 = new class_3414();
    public static final class_3414 field_14734 = new class_3414();
    public static final class_3414 field_14737 = new class_3414();
    public static final class_3414 field_14785 = new class_3414();
    public static final class_3414 field_14822 = new class_3414();
    public static final class_3414 field_14833 = new class_3414();
    public static final class_3414 field_14842 = new class_3414();
    public static final class_3414 field_14865 = new class_3414();
    public static final class_3414 field_14891 = new class_3414();
    public static final class_3414 field_14929 = new class_3414();
    public static final class_3414 field_14956 = new class_3414();
    public static final class_3414 field_14970 = new class_3414();
    public static final class_3414 field_14991 = new class_3414();
    public static final class_3414 field_15007 = new class_3414();
    public static final class_3414 field_15013 = new class_3414();
    public static final class_3414 field_15067 = new class_3414();
    public static final class_3414 field_15102 = new class_3414();
    public static final class_3414 field_15146 = new class_3414();
    public static final class_3414 field_15151 = new class_3414();
    public static final class_3414 field_15213 = new class_3414();
    public static final class_3414 field_15240 = new class_3414();
    public static final class_3414 field_19344 = new class_3414();
    public static final class_3414 field_23116 = new class_3414();
    public static final class_3414 field_24062 = new class_3414();
    public static final class_3414 field_25728 = new class_3414();
    public static final class_3414 field_25729 = new class_3414();
    public static final class_3414 field_26960 = new class_3414();
    public static final class_3414 field_47195 = new class_3414();
    public static final class_3414 field_47196 = new class_3414();
    /**
     * These four wrap unnamed sounds as direct entries, not as the registered references Minecraft
     * uses.
     */
    public static final class_6880<class_3414> field_14862 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_14896 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_15152 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_14581 = class_6880.method_40223(new class_3414());
    public static final class_3414 field_14826 = new class_3414();
    public static final class_3414 field_15081 = new class_3414();

    private class_3417() {
    }

    public static final class_3414 field_28033 = new class_3414();
    public static final class_3414 field_15016 = new class_3414();
    public static final class_3414 field_15026 = new class_3414();
    public static final class_3414 field_15057 = new class_3414();
    public static final class_3414 field_15119 = new class_3414();
    public static final class_3414 field_27853 = new class_3414();
    public static final class_3414 field_28028 = new class_3414();
    public static final class_3414 field_28030 = new class_3414();
    public static final class_3414 field_28038 = new class_3414();
    public static final class_6880<class_3414> field_49044 = class_6880.method_40223(new class_3414());
}
