package com.midadex.guardians.boss.champion.combat;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.ChampionAnimations;
import com.midadex.guardians.boss.champion.combat.geometry.AttackGeometry;
import com.midadex.guardians.boss.champion.combat.net.AttackNetwork;

import net.minecraft.class_1309;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * The champion's single action slot. An action started here plays its animation on the
 * {@code attacks} controller and runs WINDUP → ACTIVE → RECOVERY. On the tick ACTIVE begins the
 * runner reports {@link #striking()} (the style then resolves the hit), broadcasts the swing to
 * nearby players and, for a lunging action, commits the body toward the target.
 */
public final class ActionRunner {
    /** Blocks a lunge keeps between the champion and the edge of its target. */
    private static final double LUNGE_STANDOFF = 1.0;

    private final ChampionEntity entity;
    private final GroundLocomotion locomotion;

    @Nullable
    private CombatAction current;
    @Nullable
    private class_1309 target;
    @Nullable
    private AttackPhase phase;
    private int phaseTicks;
    private boolean striking;
    /** Ticks since the last swing ended; starts high, as if none had run for long. */
    private int sinceSwing = 1000;

    public ActionRunner(ChampionEntity entity, GroundLocomotion locomotion) {
        this.entity = entity;
        this.locomotion = locomotion;
    }

    /** Claims the slot. Refused while busy or without a target. */
    public boolean start(CombatAction action, @Nullable class_1309 target) {
        if (current != null || target == null) {
            return false;
        }
        this.current = action;
        this.target = target;
        this.phase = AttackPhase.WINDUP;
        this.phaseTicks = Math.max(1, action.windupTicks());
        this.striking = false;
        if (action.volume() != null) {
            this.sinceSwing = 0;
        }
        entity.dispatcher.play(ChampionAnimations.ATTACKS, action.animation(), false, 1.0f);
        return true;
    }

    public void tick() {
        striking = false;
        if (current == null || current.volume() == null) {
            sinceSwing = Math.min(sinceSwing + 1, 1000);
        }
        if (current == null) {
            return;
        }
        phaseTicks--;
        // A phase of zero ticks is passed through in the same tick.
        while (current != null && phaseTicks <= 0) {
            switch (phase) {
                case WINDUP -> {
                    phase = AttackPhase.ACTIVE;
                    phaseTicks = current.activeTicks();
                    strike();
                }
                case ACTIVE -> {
                    phase = AttackPhase.RECOVERY;
                    phaseTicks = current.recoveryTicks();
                }
                case RECOVERY -> {
                    current = null;
                    target = null;
                    phase = null;
                }
            }
        }
    }

    private void strike() {
        striking = true;
        if (current.volume() != null) {
            AttackNetwork.broadcastSwing(entity, current,
                    AttackGeometry.capture(current.volume(), entity, current.mirrored(), 0.0f));
        }
        if (current.lunge() > 0 && target != null) {
            class_243 to = target.method_19538().method_1020(entity.method_19538());
            class_243 flat = new class_243(to.field_1352, 0.0, to.field_1350);
            // The lunge closes in but stops short of the target's body.
            int ticks = current.activeTicks() + 1;
            double room = Math.sqrt(flat.method_1027()) - LUNGE_STANDOFF - target.method_17681() * 0.5;
            double speed = Math.min(current.lunge(), room / ticks);
            if (speed > 0.0) {
                locomotion.commit(flat.method_1029().method_1021(speed), ticks);
            }
        }
    }

    /** Stops the running action and its animation. */
    public void cancel() {
        if (current == null) {
            return;
        }
        entity.dispatcher.cancel(ChampionAnimations.ATTACKS);
        if (locomotion.owner() == MovementOwner.ATTACK_MOTION) {
            locomotion.cancelCommitted();
        }
        current = null;
        target = null;
        phase = null;
        striking = false;
    }

    public boolean isBusy() {
        return current != null;
    }

    /** Whole ticks since the last swing ended (0 while one runs and on the tick it ends). */
    public int ticksSinceSwing() {
        return current != null && current.volume() != null ? 0 : sinceSwing;
    }

    /** True on the one tick the running action's strike lands. */
    public boolean striking() {
        return striking;
    }

    @Nullable
    public CombatAction current() {
        return current;
    }

    /** True while the running action drives the body. */
    public boolean ownsMovement() {
        return current != null && locomotion.owner() == MovementOwner.ATTACK_MOTION;
    }

    /** The running action's phase, or null when idle. */
    @Nullable
    public AttackPhase phase() {
        return phase;
    }

    /** Turning allowed now: the action's own mode in the windup, none once it strikes. */
    public TrackingMode tracking() {
        if (current == null) {
            return TrackingMode.FREE;
        }
        return phase == AttackPhase.WINDUP ? current.tracking() : TrackingMode.LOCKED;
    }
}
