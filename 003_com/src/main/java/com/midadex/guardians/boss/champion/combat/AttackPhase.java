package com.midadex.guardians.boss.champion.combat;

/** The stages of one combat action, in the order the {@link ActionRunner} plays them. */
public enum AttackPhase {
    /** Telegraphing: the champion still turns toward the target. */
    WINDUP,
    /** The strike lands on the first tick of this phase. */
    ACTIVE,
    /** Follow-through; the action still holds the slot but no longer hits. */
    RECOVERY
}
