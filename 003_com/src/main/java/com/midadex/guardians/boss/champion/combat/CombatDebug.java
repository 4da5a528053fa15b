package com.midadex.guardians.boss.champion.combat;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.boss.champion.ChampionEntity;

/**
 * Consistency checks on the champion's combat layer. A malformed action is a programming error and
 * throws; a runtime inconsistency between the body, the locomotion and the action slot is logged
 * (when {@link #enabled}) rather than thrown, so a fight never crashes over it.
 */
public final class CombatDebug {
    /** Whether {@link #verify} checks at all; off unless a developer turns it on. */
    public static boolean enabled = false;

    private CombatDebug() {
    }

    /** A committed motion needs a reason to exist, and the body's attack flag must match the slot. */
    public static void verify(ChampionEntity entity, GroundLocomotion locomotion, ActionRunner actions) {
        if (!enabled) {
            return;
        }
        if (entity.performing != actions.isBusy()) {
            report("performing flag " + entity.performing + " but action slot busy=" + actions.isBusy());
        }
        if (actions.isBusy() && actions.phase() == null) {
            report("busy action slot without a phase");
        }
        if (locomotion.owner() == MovementOwner.ATTACK_MOTION && entity.method_29504()) {
            report("dead champion still under committed motion");
        }
    }

    /** Rejects an action that cannot play: it needs an id, a windup and non-negative phases. */
    public static void verifyAction(CombatAction action) {
        if (action.id() == null || action.id().isEmpty()) {
            throw new IllegalArgumentException("combat action without an id");
        }
        if (action.windupTicks() < 1 || action.activeTicks() < 0 || action.recoveryTicks() < 0
                || action.cooldownTicks() < 0) {
            throw new IllegalArgumentException("combat action " + action.id() + " has invalid timings");
        }
        if (action.volume() != null && (action.volume().reach() <= 0 || action.volume().halfAngle() <= 0)) {
            throw new IllegalArgumentException("combat action " + action.id() + " has an empty volume");
        }
    }

    private static void report(String message) {
        TrialGuardians.LOGGER.warn("[champion] {}", message);
    }
}
