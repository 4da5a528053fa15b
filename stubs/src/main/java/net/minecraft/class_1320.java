// Stand-in for Minecraft's class_1320 (an entity attribute: its name and default value); only what this project uses.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;

    public class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    public double method_6228() {
        return fallback;
    }

    /** The value kept within the attribute's bounds; an unbounded attribute keeps any value. */
    public double method_6165(double value) {
        return value;
    }

    public String method_26830() {
        return translationKey;
    }
}
