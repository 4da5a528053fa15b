package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

/**
 * How big a spell is on each of its four axes. Every axis is the caster's power times the tier's
 * growth; the manipulation's emphasised axis (magnitude.tierEmphasis) grows by the tier's
 * emphasis growth instead.
 */
public record SpellMagnitude(double damage, double duration, double area, double force, ManipulationTier tier) {

    /** The axes a manipulation may emphasise. */
    public enum Axis { DAMAGE, DURATION, AREA, FORCE }

    /** The magnitude of a cast by this caster: players bring their spell power, others 1. */
    public static SpellMagnitude of(class_1309 caster, ManaManipulation manipulation, ManipulationTier tier) {
        double power = caster instanceof class_3222 player ? SpellPower.scale(player, manipulation) : 1.0;
        return of(power, manipulation, tier);
    }

    public static SpellMagnitude of(double power, ManaManipulation manipulation, ManipulationTier tier) {
        Axis emphasis = manipulation.tierEmphasis();
        return new SpellMagnitude(power * growth(Axis.DAMAGE, emphasis, tier), power * growth(Axis.DURATION, emphasis, tier),
                power * growth(Axis.AREA, emphasis, tier), power * growth(Axis.FORCE, emphasis, tier), tier);
    }

    /** The magnitude whose damage axis is {@code damage}, the other axes in proportion. */
    public static SpellMagnitude fromDamage(double damage, ManaManipulation manipulation, ManipulationTier tier) {
        double growth = growth(Axis.DAMAGE, manipulation.tierEmphasis(), tier);
        return of(growth > 0.0 ? damage / growth : damage, manipulation, tier);
    }

    /** One on every axis. */
    public static SpellMagnitude unit(ManipulationTier tier) {
        return new SpellMagnitude(1.0, 1.0, 1.0, 1.0, tier);
    }

    public SpellMagnitude scaled(double by) {
        return new SpellMagnitude(damage * by, duration * by, area * by, force * by, tier);
    }

    private static double growth(Axis axis, Axis emphasis, ManipulationTier tier) {
        return axis == emphasis ? tier.emphasisGrowth() : tier.magnitudeGrowth();
    }
}
