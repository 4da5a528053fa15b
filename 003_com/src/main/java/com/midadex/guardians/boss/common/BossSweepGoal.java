/*
 * Performs one committed cone strike. A start check needs a living target within range, no stagger
 * and the ability off cooldown. Start resets the counters, plays the animation for totalTicks and
 * spends the cooldown. Each tick, until contact, the boss turns toward the target (capped when
 * tracking is set) and optional damping slows it. At contactTick it lunges if configured and then
 * damages the cone once. The goal ends at totalTicks. tracking and planted are optional chained
 * setters meant for use before the goal runs.
 */
package com.midadex.guardians.boss.common;

import com.midadex.guardians.boss.BossDamage;
import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * A committed cone sweep. Optionally <em>tracking</em> (a capped yaw turn each tick during the
 * wind-up pivots the boss onto the target) and optionally <em>lunging</em> (a step along facing at
 * the strike moment). Damages every living entity in the cone once, at {@code contactTick}.
 */
public class BossSweepGoal extends class_1352 {

    private final GuardianBossEntity boss;
    private final String abilityId;
    private final String animation;
    private final int cooldownTicks, contactTick, totalTicks;
    private final double range;
    private final float halfAngleDeg, damageCoeff;
    private final double lunge;

    /**
     * Zero means a plain look toward the target instead of a capped per-tick turn.
     */
    private float trackDegrees = 0.0F;
    /**
     * 1.0 disables damping; damp runs only when the value is below 1.
     */
    private double plantedDamping = 1.0;

    private int ticks = 0;
    /**
     * Guards the one-time strike and stops turning after contact.
     */
    private boolean resolved = false;
    /**
     * Starting true keeps the continue check false until start runs.
     */
    private boolean done = true;

    private BossSweepGoal(GuardianBossEntity boss, String abilityId, String animation, int cooldownTicks, int contactTick,
                          int totalTicks, double range, float halfAngleDeg, float damageCoeff, double lunge) {
        this.boss = boss;
        this.abilityId = abilityId;
        this.animation = animation;
        this.cooldownTicks = cooldownTicks;
        this.contactTick = contactTick;
        this.totalTicks = totalTicks;
        this.range = range;
        this.halfAngleDeg = halfAngleDeg;
        this.damageCoeff = damageCoeff;
        this.lunge = lunge;
        // Claims only field_18406, a flag BossPursueGoal and BossDashGoal also claim.
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    public static BossSweepGoal of(GuardianBossEntity boss, String abilityId, String animation, int cooldownTicks, int contactTick,
                                   int totalTicks, double range, float halfAngleDeg, float damageCoeff, double lunge) {
        return new BossSweepGoal(boss, abilityId, animation, cooldownTicks, contactTick, totalTicks, range, halfAngleDeg, damageCoeff, lunge);
    }

    /** Continuously tracks the target during the wind-up at this many degrees/tick. */
    public BossSweepGoal tracking(float degreesPerTick) {
        // Returns this so it can be chained after of().
        this.trackDegrees = degreesPerTick;
        return this;
    }

    /** Planted weight: damps horizontal velocity each tick during the wind-up, and after contact too when not lunging. */
    public BossSweepGoal planted(double dampingPerTick) {
        this.plantedDamping = dampingPerTick;
        return this;
    }

    @Override
    public boolean method_6264() {
        class_1309 target = this.boss.method_5968();
        if (target != null && target.method_5805()) {
            if (this.boss.isStaggered()) {
                return false;
            } else if (!this.boss.isReady(this.abilityId)) {
                return false;
            } else {
                // There is no minimum range; a distance equal to range still qualifies.
                return this.boss.horizontalDistanceToTarget() <= this.range;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean method_6266() {
        return !this.done && this.boss.method_5805() && !this.boss.isStaggered();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        this.ticks = 0;
        this.resolved = false;
        this.done = false;
        if (this.plantedDamping < 1.0) {
            // Damps once at start as well as in each tick, so slowing begins immediately.
            this.damp();
        }
        this.boss.playOnce(this.animation, this.totalTicks);
        this.boss.triggerCooldown(this.abilityId, this.cooldownTicks);
    }

    @Override
    public void method_6270() {
        this.done = true;
        this.boss.releaseAnimation();
    }

    @Override
    public void method_6268() {
        if (!(this.boss.method_37908() instanceof class_3218 world)) {
            return;
        }

        ++this.ticks;
        class_1309 target = this.boss.method_5968();

        if (target != null && !this.resolved) {
            if (this.trackDegrees > 0.0F) {
                this.boss.trackTarget(target, this.trackDegrees);
            } else {
                this.boss.method_5988().method_6226(target, 30.0F, 30.0F);
            }
        }
        // Before contact, damping applies whenever planted. After contact it applies only without
        // a lunge, so a lunge's velocity is not eaten by damping.
        if (this.plantedDamping < 1.0 && (!this.resolved || !(this.lunge > 0.0))) {
            this.damp();
        }

        // ticks is incremented first, so contactTick 8 strikes on the 8th tick. If contactTick
        // exceeds totalTicks, the goal ends before striking.
        if (!this.resolved && this.ticks >= this.contactTick) {
            this.resolved = true;
            if (this.lunge > 0.0) {
                class_243 forward = BossDamage.horizontalFacing(this.boss);
                // Replaces horizontal velocity with lunge along current facing, keeping vertical.
                this.boss.method_18800(forward.field_1352 * this.lunge, this.boss.method_18798().field_1351, forward.field_1350 * this.lunge);
                this.boss.field_6037 = true;
            }
            this.connect(world);
        }

        // Only sets the flag; the failed continue check on a later check triggers stop.
        if (this.ticks >= this.totalTicks) {
            this.done = true;
        }
    }

    private void connect(class_3218 world) {
        float damage = this.damageCoeff * (float) this.boss.method_45325(class_5134.field_23721);
        List<class_1309> hit = BossDamage.cone(this.boss, world, this.range, this.halfAngleDeg, damage, null);
        // This sound plays on every strike; the second sound below plays only when something was
        // hit.
        world.method_8396(null, this.boss.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.0F, 0.8F);
        if (hit.isEmpty()) {
            return;
        }

        // Uses facing after any tracking and lunge, so knockback follows where the boss points at
        // contact.
        class_243 facing = BossDamage.horizontalFacing(this.boss);
        for (class_1309 victim : hit) {
            BossDamage.knock(victim, facing, 0.4, 0.24);
        }

        world.method_8396(null, this.boss.method_24515(), class_3417.field_15240, class_3419.field_15251, 0.9F, 1.0F);
    }

    private void damp() {
        // Scales only X and Z, e.g. damping 0.5 halves horizontal speed each call.
        this.boss.method_18799(this.boss.method_18798().method_18805(this.plantedDamping, 1.0, this.plantedDamping));
    }
}
