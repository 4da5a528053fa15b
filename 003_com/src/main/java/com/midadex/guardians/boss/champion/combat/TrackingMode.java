package com.midadex.guardians.boss.champion.combat;

/** How far the champion may turn toward its target per tick while an action runs. */
public enum TrackingMode {
    /** Follows the target closely, for aimed abilities. */
    FREE(20.0f),
    /** A slow pivot, so a windup can be side-stepped. */
    SLOW(6.0f),
    /** No turning at all. */
    LOCKED(0.0f);

    private final float degreesPerTick;

    TrackingMode(float degreesPerTick) {
        this.degreesPerTick = degreesPerTick;
    }

    public float degreesPerTick() {
        return degreesPerTick;
    }
}
