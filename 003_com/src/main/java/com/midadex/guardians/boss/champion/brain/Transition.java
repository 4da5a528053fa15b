package com.midadex.guardians.boss.champion.brain;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * A state-machine edge: from {@code from} (null = from any state) to {@code to} while
 * {@code condition} holds; of several passing edges the highest {@code priority} wins.
 */
public record Transition(@Nullable BrainState from, BrainState to, Predicate<AIStimulus> condition, int priority) {

    /** An edge from any state. */
    public static Transition any(BrainState to, Predicate<AIStimulus> condition, int priority) {
        return new Transition(null, to, condition, priority);
    }
}
