package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellNames;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/**
 * A spell held ready to release.
 *
 * @param preparedTick world time it was prepared, for the held-spell lifetime
 * @param lockedTier   the tier a recast keeps; null lets the committed mana decide
 * @param recastChain  how many recasts led to this spell
 */
public record PreparedSpell(RuneDefinition rune, SpellForm form, double committedMana, long preparedTick,
                            @Nullable ManipulationTier lockedTier, int recastChain) {

    /** A freshly composed spell: no locked tier, no recast chain. */
    public PreparedSpell(RuneDefinition rune, SpellForm form, double committedMana, long preparedTick) {
        this(rune, form, committedMana, preparedTick, null, 0);
    }

    /** The tier this spell resolves at against the given thresholds. */
    public ManipulationTier tier(TierThresholds thresholds) {
        return lockedTier != null ? lockedTier : thresholds.tierFor(committedMana);
    }

    /** The spell's name, e.g. "Ignite Blast II". */
    public class_2561 describe(TierThresholds thresholds) {
        return SpellNames.name(rune, tier(thresholds), form);
    }
}
