package com.midadex.guardians.boss.champion.brain;

/**
 * A stance or combat state of a style brain. Each style declares its states as an enum that
 * implements this; states are compared with {@code equals}.
 */
public interface BrainState {
    String name();
}
