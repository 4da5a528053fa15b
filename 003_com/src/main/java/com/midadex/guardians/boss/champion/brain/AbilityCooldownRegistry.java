package com.midadex.guardians.boss.champion.brain;

import java.util.HashMap;
import java.util.Map;

/** Ability cooldowns by id, in ticks, shared by every style of one champion. */
public final class AbilityCooldownRegistry {
    private final Map<String, Integer> remaining = new HashMap<>();

    /** Counts every cooldown down by one tick; finished ones are dropped. */
    public void tick() {
        remaining.replaceAll((id, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }

    /** An id never triggered counts as ready. */
    public boolean isReady(String id) {
        return remaining.getOrDefault(id, 0) <= 0;
    }

    /** Starts (or restarts) the cooldown of {@code id}. */
    public void trigger(String id, int ticks) {
        remaining.put(id, ticks);
    }

    public int remaining(String id) {
        return Math.max(0, remaining.getOrDefault(id, 0));
    }
}
