package com.midadex.guardians.boss.champion.combat;

import com.midadex.guardians.boss.champion.ChampionEntity;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Arbitrates who moves the champion. By default the path navigation does, steered by the brain's
 * {@link #moveTo}/{@link #moveAway} requests. A committed motion (an attack lunge or a dodge) takes
 * the body over for a few ticks and sets its horizontal velocity directly; an external impulse
 * (knockback) pauses both, so the push is not overwritten.
 *
 * <p>Each brain tick opens with {@link #beginTick} and closes with {@link #endTick}; requests in
 * between go through this tick's arbitration.
 */
public final class GroundLocomotion {
    private final ChampionEntity entity;
    private MovementOwner owner = MovementOwner.NAVIGATION;
    private class_243 committed = class_243.field_1353;
    private int committedTicks;
    private int impulseTicks;

    public GroundLocomotion(ChampionEntity entity) {
        this.entity = entity;
    }

    public MovementOwner owner() {
        return owner;
    }

    public void beginTick() {
        if (impulseTicks > 0) {
            impulseTicks--;
        }
    }

    /** Applies a committed motion, and hands the body back to navigation once it has run out. */
    public void endTick() {
        if (owner != MovementOwner.ATTACK_MOTION) {
            return;
        }
        if (committedTicks > 0) {
            committedTicks--;
            if (impulseTicks == 0) {
                entity.method_18800(committed.field_1352, entity.method_18798().field_1351, committed.field_1350);
            }
        }
        if (committedTicks <= 0) {
            owner = MovementOwner.NAVIGATION;
        }
    }

    /** Takes the body over for {@code ticks}, moving it by {@code velocity} (blocks per tick) each tick. */
    public void commit(class_243 velocity, int ticks) {
        this.committed = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
        this.committedTicks = ticks;
        this.owner = MovementOwner.ATTACK_MOTION;
        entity.method_5942().method_6340();
    }

    /** Paths toward the target, unless a committed motion or an impulse owns the body. */
    public void moveTo(class_1309 target, double speed) {
        if (owner == MovementOwner.NAVIGATION && impulseTicks == 0) {
            entity.method_5942().method_6335(target, speed);
        }
    }

    /** Paths to the point {@code distance} blocks from the target, straight away from it. */
    public void moveAway(class_1309 target, double distance, double speed) {
        if (owner != MovementOwner.NAVIGATION || impulseTicks > 0) {
            return;
        }
        class_243 away = entity.method_19538().method_1020(target.method_19538());
        class_243 flat = new class_243(away.field_1352, 0.0, away.field_1350);
        if (flat.method_1027() < 1.0e-6) {
            flat = class_243.method_1030(0.0f, entity.field_6283 + 180.0f);
        }
        class_243 to = target.method_19538().method_1019(flat.method_1029().method_1021(distance));
        entity.method_5942().method_6337(to.field_1352, entity.method_23318(), to.field_1350, speed);
    }

    /** Stops the path navigation. */
    public void hold() {
        entity.method_5942().method_6340();
    }

    public void faceTarget(class_1309 target, float degreesPerTick) {
        entity.trackTarget(target, degreesPerTick);
    }

    /** Something else pushed the body: leave its velocity alone for {@code ticks}. */
    public void notifyExternalImpulse(int ticks) {
        impulseTicks = Math.max(impulseTicks, ticks);
    }

    /** Drops a committed motion. */
    public void cancelCommitted() {
        committedTicks = 0;
        if (owner == MovementOwner.ATTACK_MOTION) {
            owner = MovementOwner.NAVIGATION;
        }
    }

    /** Gives the body back to navigation, with nothing pending. */
    public void releaseToNavigation() {
        cancelCommitted();
        impulseTicks = 0;
    }
}
