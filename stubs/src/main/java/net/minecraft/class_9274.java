// Stand-in for Minecraft's class_9274 (which equipment slots an attribute modifier applies in); only what this project uses.
package net.minecraft;

public enum class_9274 {
    field_49217(class_1304.field_6173), // main hand
    OFFHAND(class_1304.field_6171),
    HEAD(class_1304.field_6169),
    CHEST(class_1304.field_6174),
    LEGS(class_1304.field_6172),
    FEET(class_1304.field_6166),
    BODY(class_1304.field_48824);

    private final class_1304 slot;

    class_9274(class_1304 slot) {
        this.slot = slot;
    }

    public static class_9274 method_59524(class_1304 slot) {
        for (class_9274 value : values()) {
            if (value.slot == slot) {
                return value;
            }
        }
        throw new IllegalArgumentException("No modifier slot for " + slot);
    }

    public boolean method_57286(class_1304 slot) {
        return this.slot == slot;
    }
}
