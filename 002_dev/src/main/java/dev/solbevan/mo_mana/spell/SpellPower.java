package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.compat.ForeignSpellPower;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

/**
 * A caster's power in one school, as a multiple of the plain caster: the school's
 * {@code mo_mana:<school>_power} attribute over magnitude.referenceSpellPower, plus any foreign
 * spell power mapped to the family (see {@link ForeignSpellPower}).
 */
public final class SpellPower {
    private SpellPower() {
    }

    public static double scale(class_3222 caster, ManaManipulation manipulation) {
        String family = manipulation.id().method_12832();
        double reference = MoManaConfig.get().magnitude.referenceSpellPower;
        class_6880<class_1320> own = ManaAttributes.spellPower(family);
        class_1324 instance = own == null ? null : caster.method_5996(own);
        double power = instance != null && reference > 0.0 ? instance.method_6194() / reference : 1.0;
        return Math.max(0.0, power + ForeignSpellPower.share(caster, family));
    }
}
