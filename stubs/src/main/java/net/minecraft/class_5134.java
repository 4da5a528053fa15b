// Stand-in for Minecraft's class_5134 (the entity attributes); only what this project uses.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("max_health", 20.0);
    public static final class_6880<class_1320> field_23717 = of("follow_range", 32.0);
    public static final class_6880<class_1320> field_23718 = of("knockback_resistance", 0.0);
    public static final class_6880<class_1320> field_23719 = of("movement_speed", 0.7);
    public static final class_6880<class_1320> field_23720 = of("flying_speed", 0.4);
    public static final class_6880<class_1320> field_23721 = of("attack_damage", 2.0);
    public static final class_6880<class_1320> field_23722 = of("attack_knockback", 0.0);
    public static final class_6880<class_1320> field_23724 = of("armor", 0.0);
    public static final class_6880<class_1320> field_23725 = of("armor_toughness", 0.0);
    public static final class_6880<class_1320> field_47761 = of("step_height", 0.6);
    public static final class_6880<class_1320> field_23728 = of("jump_strength", 0.42);
    public static final class_6880<class_1320> field_49078 = of("gravity", 0.08);
    public static final class_6880<class_1320> field_47760 = of("scale", 1.0);

    private class_5134() {
    }

    private static class_6880<class_1320> of(String name, double fallback) {
        // Each attribute is created and wrapped here without a registry, while the game registers
        // each attribute under its id.
        return class_6880.method_40223(new class_1320("attribute.name.generic." + name, fallback));
    }
}
