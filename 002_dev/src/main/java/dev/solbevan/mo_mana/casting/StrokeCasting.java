package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side rules for the stroke cast modes, {@code FIXED_FORM} and {@code QUICK}:
 * how a stroke becomes a prepared spell.
 */
public final class StrokeCasting {

    /** Stroke casts always use Tier I. */
    public static final ManipulationTier TIER = ManipulationTier.I;

    private StrokeCasting() {
    }

    /**
     * The fixed form a stroke forms on its own; {@code null} for composed runes, whose
     * form is drawn live.
     */
    public static @Nullable SpellForm formFor(RuneDefinition rune) {
        // Exhaustive over CastMode; adding a mode requires a case here.
        return switch (rune.castMode()) {
            case QUICK -> SpellForms.POINT;
            case FIXED_FORM -> SpellForms.PROJECTILE;
            case COMPOSED -> null;
        };
    }

    /** The mana a stroke spends: the cast mode's flat cost divided by the manipulation's mana multiplier. */
    public static double committedFor(RuneDefinition rune) {
        CastMode mode = rune.castMode();
        double price = mode.flatCost();
        double multiplier = rune.manipulation().manaCostMultiplier();
        // Example: flat cost 3.0 with multiplier 1.5 commits 2.0; a zero or negative multiplier
        // falls back to the flat cost.
        return multiplier > 0.0 ? price / multiplier : price;
    }

    /** Prepares a stroke-mode spell at the given tick. */
    public static PreparedSpell prepare(RuneDefinition rune, long tick) {
        // Stroke spells always start at chain 0 and Tier I.
        return new PreparedSpell(rune, formFor(rune), committedFor(rune), tick, TIER, 0);
    }
}
