package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;

import net.minecraft.class_1297;

/**
 * Snapshot of the {@link dev.solbevan.mo_mana.effect.ManaAfflicted} state a target carries.
 */
public final class StatusTags {
    /** The minimum {@code Extract} affliction strength counted as "brittle". */
    public static final int BRITTLE_STRENGTH = 1;

    public record Snapshot(boolean wet, boolean charged, boolean brittle, boolean marked) {
        public static final Snapshot NONE = new Snapshot(false, false, false, false);
    }

    private StatusTags() {}

    /**
     * Entities without the affliction interface have no tags at all.
     */
    public static Snapshot of(class_1297 entity) {
        if (entity instanceof ManaAfflicted afflicted) {
            return new Snapshot(
                    afflicted.mo_mana$hasAffliction(ManaManipulations.LIQUEFY.id()),
                    afflicted.mo_mana$hasAffliction(ManaManipulations.DESTABILIZE.id()),
                    afflicted.mo_mana$afflictionStrength(ManaManipulations.EXTRACT.id()) >= BRITTLE_STRENGTH,
                    afflicted.mo_mana$hasAffliction(ManaManipulations.PROJECT.id()));
        }
        return Snapshot.NONE;
    }

    /**
     * The tag based scaling for a magical damage packet. Every matching modifier is chained
     * multiplicatively, and the result is never negative.
     */
    public static double damageMultiplier(String family, Snapshot tags) {
        MoManaConfig.Tags cfg = MoManaConfig.get().tags;
        double multiplier = 1.0;
        // Family names are compared exactly, so the case must match.
        if (tags.wet() && family.equals("destabilize")) {
            multiplier *= cfg.wetDestabilizeMultiplier;
        }
        if (tags.brittle() && (family.equals("condense")
                || family.equals("mobilize"))) {
            multiplier *= cfg.brittleShatterMultiplier;
        }
        if (tags.marked()) {
            multiplier *= cfg.markedDamageMultiplier;
        }
        // Example: wet 1.5 times marked 1.2 gives 1.8; a negative config multiplier clamps the
        // result to 0.
        return Math.max(0.0, multiplier);
    }
}
