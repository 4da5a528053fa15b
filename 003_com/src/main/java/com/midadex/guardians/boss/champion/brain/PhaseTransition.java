package com.midadex.guardians.boss.champion.brain;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A one-time phase change once health falls to {@code threshold} (a share of max health): the
 * brain is forced into {@code forcedStance}, {@code onEnter} runs, and the states in
 * {@code lockedOutStates} can no longer be entered through ordinary transitions.
 */
public record PhaseTransition(float threshold, BrainState forcedStance, @Nullable Runnable onEnter,
                              Set<BrainState> lockedOutStates) {

    public boolean isTriggered(float hpPct) {
        return hpPct <= threshold;
    }
}
