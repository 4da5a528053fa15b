package dev.solbevan.mo_mana.catastrophe;

import dev.solbevan.mo_mana.casting.StrokeCasting;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * The inputs of one backlash: the overdrawn cast, how deep the debt went, and the strength the
 * backlash strikes with. {@code origin} is where it lands; forms may move it.
 */
public record CatastropheContext(class_3218 world, class_1309 caster, RuneDefinition rune, SpellForm form,
                                 double committedMana, double manaBefore, double manaAfter, double debt,
                                 double severity, double effectiveSeverity, double strength,
                                 class_243 origin, class_243 direction, class_243 targetPosition) {

    public ManaManipulation manipulation() {
        return rune.manipulation();
    }

    /** The tier the committed mana bought on this caster; strokes are always tier I. */
    public ManipulationTier tier() {
        if (!rune.isTerminal()) {
            return StrokeCasting.TIER;
        }
        ManaData mana = ManaManager.of(caster);
        return TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(committedMana);
    }

    /** The magnitude the spell was cast with. */
    public SpellMagnitude magnitude() {
        return SpellMagnitude.of(caster, manipulation(), tier());
    }

    public CatastropheContext withOrigin(class_243 at) {
        return new CatastropheContext(world, caster, rune, form, committedMana, manaBefore, manaAfter, debt,
                severity, effectiveSeverity, strength, at, direction, targetPosition);
    }

    public CatastropheContext withStrength(double value) {
        return new CatastropheContext(world, caster, rune, form, committedMana, manaBefore, manaAfter, debt,
                severity, effectiveSeverity, value, origin, direction, targetPosition);
    }
}
