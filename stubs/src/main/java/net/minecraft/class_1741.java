// Stand-in for Minecraft's class_1741 (an armor material: defense per piece, toughness, sound, repair and layers); only what this project uses.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class class_1741 {
    private final Map<class_1738.class_8051, Integer> defense;
    private final float toughness;

    /** Enchantability, equip sound, repair ingredient, texture layers and knockback resistance only matter to the real game. */
    public class_1741(Map<class_1738.class_8051, Integer> defense, int enchantability, class_6880<class_3414> equipSound,
            Supplier<class_1856> repairIngredient, List<class_9196> layers, float toughness, float knockbackResistance) {
        this.defense = Map.copyOf(defense);
        this.toughness = toughness;
    }

    public int method_48403(class_1738.class_8051 type) {
        return defense.getOrDefault(type, 0);
    }

    public float comp_2303() {
        return toughness;
    }

    /** One texture layer of the worn armor. */
    public record class_9196(class_2960 id, String suffix, boolean dyeable) {
    }
}
