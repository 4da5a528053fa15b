// Stand-in for Minecraft's class_1738 (an armor item: a material and the piece it is); only what this project uses.
package net.minecraft;

public class class_1738 extends class_1792 implements class_5151 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    public class_8051 method_48398() {
        return type;
    }

    @Override
    public class_1304 method_7685() {
        return type.method_48399();
    }

    /** Right-click: the piece is put on, and what was worn there goes to the hand. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The swap here makes no binding-curse or same-item check and plays no equip sound, unlike
        // Minecraft, which refuses to swap out cursed armor.
        class_1799 worn = user.method_6118(method_7685());
        user.method_5673(method_7685(), user.method_5998(hand).method_7972());
        return class_1271.method_29237(worn.method_7972(), world.method_8608());
    }

    /** The material's armor and toughness for this piece, in its slot. */
    @Override
    public class_9285 method_7844() {
        class_1741 m = material.comp_349();
        class_2960 id = class_2960.method_60656("armor." + type.method_48400());
        class_9274 slot = class_9274.method_59524(type.method_48399());
        // No knockback resistance modifier is ever added here, unlike Minecraft, which adds one
        // for materials that have some.
        class_9285.class_9286 builder = class_9285.method_57480()
                .method_57487(class_5134.field_23724, new class_1322(id, m.method_48403(type), class_1322.class_1323.field_6328), slot);
        if (m.comp_2303() > 0) {
            builder.method_57487(class_5134.field_23725, new class_1322(id, m.comp_2303(), class_1322.class_1323.field_6328), slot);
        }
        return builder.method_57486();
    }

    public enum class_8051 {
        field_41934(class_1304.field_6169, "helmet", 11),
        field_41935(class_1304.field_6174, "chestplate", 16),
        field_41936(class_1304.field_6172, "leggings", 15),
        field_41937(class_1304.field_6166, "boots", 13),
        field_48838(class_1304.field_48824, "body", 16);

        private final class_1304 slot;
        private final String name;
        private final int baseDurability;

        class_8051(class_1304 slot, String name, int baseDurability) {
            this.slot = slot;
            this.name = name;
            this.baseDurability = baseDurability;
        }

        public class_1304 method_48399() {
            return slot;
        }

        public String method_48400() {
            return name;
        }

        public int method_56690(int multiplier) {
            return baseDurability * multiplier;
        }
    }
}
