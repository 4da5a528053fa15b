package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Everything a form or manipulation needs to resolve one cast.
 *
 * @param origin         where the spell leaves the caster (the eyes)
 * @param direction      unit aim direction
 * @param targetPosition the aimed point
 * @param targetEntity   the aimed entity, if any
 * @param manaBefore     the caster's pool before paying
 * @param manaAfter      the pool after paying; negative when the cast overdrew
 * @param tick           world time of the cast
 */
public record SpellContext(class_3218 world, class_1309 caster, SpellComposition composition,
                           class_243 origin, class_243 direction, class_243 targetPosition,
                           @Nullable class_1297 targetEntity, double manaBefore, double manaAfter,
                           SpellMagnitude magnitude, long tick) {

    public RuneDefinition rune() {
        return composition.manipulationRune();
    }

    public double committedMana() {
        return composition.committedMana();
    }

    /**
     * The spell's power: its damage axis, times the rune's configured output relative to the
     * tier's plain growth (1 unless {@code tiers.outputOverrides} names this rune).
     */
    public double power() {
        return magnitude.damage() * outputShare();
    }

    public double area() {
        return magnitude.area() * outputShare();
    }

    public double force() {
        return magnitude.force() * outputShare();
    }

    private double outputShare() {
        double growth = composition.tier().magnitudeGrowth();
        return growth > 0.0 ? rune().outputMultiplier(composition.tier()) / growth : 1.0;
    }

    public @Nullable class_3222 casterPlayer() {
        return caster instanceof class_3222 player ? player : null;
    }
}
