package dev.solbevan.mo_mana.block;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_4970;

/**
 * Solid matter conjured by a manipulation for a structure (walls, shells, tombs). It drops nothing;
 * ConjuredStructureManager puts back what it replaced when the structure's time ends. {@link #TIER}
 * (1 to 3) is the tier it was conjured at.
 */
public final class ConjuredBlock extends class_2248 {
    public static final class_2758 TIER = class_2758.method_11867("tier", 1, 3);

    public ConjuredBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9595().method_11664().method_11657(TIER, 1));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{TIER});
    }
}
