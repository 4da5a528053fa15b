package dev.solbevan.mo_mana.effect;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

/** Applies a manipulation's affliction to any entity that can carry one (every living entity). */
public final class ManaAfflictions {
    private ManaAfflictions() {
    }

    /** Nothing happens for a non-positive duration or a body that carries no afflictions. */
    public static void apply(class_1297 target, class_2960 manipulationId, int durationTicks, int amplifier) {
        if (durationTicks > 0 && target instanceof ManaAfflicted afflicted) {
            afflicted.mo_mana$applyAffliction(manipulationId, durationTicks, Math.max(0, amplifier));
        }
    }
}
