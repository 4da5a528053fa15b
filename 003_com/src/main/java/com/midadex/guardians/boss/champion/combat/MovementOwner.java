package com.midadex.guardians.boss.champion.combat;

/** Who moves the champion's body this tick. */
public enum MovementOwner {
    /** The path navigation, steered by the brain's movement requests. */
    NAVIGATION,
    /** A committed motion (a lunge or a dodge) that sets the velocity directly. */
    ATTACK_MOTION
}
