/*
 * Runs a boss dash as a tick-driven state machine: WINDUP, then RUN, then RECOVER, then DONE. The
 * start check needs a living target, a boss that is not staggered, the ability off cooldown and a
 * horizontal distance between minRange and maxRange, plus one more check against the target. Start
 * enters WINDUP, plays the animation for the dash's full length and spends the cooldown. Each tick
 * advances the current phase. Reaching DONE, or becoming staggered, ends the goal, and stop then
 * releases animation and yaw and bleeds off most horizontal speed.
 */
package com.midadex.guardians.boss.common;

import com.midadex.guardians.boss.BossDamage;
import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

/**
 * The boss's run-down dash: a wind-up standing still while looking at the target, then a sprint along a
 * horizontal heading locked toward the target at the end of the wind-up. Damages and knocks everything in
 * the cone in front of the boss; a hit ends the run early. {@code windupAnim} plays for the whole dash.
 */
public class BossDashGoal extends class_1352 {

    private enum Phase {WINDUP, RUN, RECOVER, DONE}

    private final GuardianBossEntity boss;
    private final String abilityId;
    private final String windupAnim;
    private final int cooldownTicks, windupTicks, runTicks, recoverTicks;
    private final double speed, minRange, maxRange, hitRange;
    private final float halfAngleDeg, damageCoeff;
    private final double lift;
    @Nullable
    private final class_2394 trail;

    /**
     * Starting in DONE keeps the continue check false until start sets WINDUP.
     */
    private Phase phase = Phase.DONE;
    private int phaseTicks = 0;
    /**
     * Stays zero until the wind-up ends and is only read during RUN, for velocity, facing and
     * knockback.
     */
    private class_243 heading = class_243.field_1353;
    /**
     * Limits each dash to one damaging cone pass; reset in start.
     */
    private boolean hitSomething = false;

    public BossDashGoal(GuardianBossEntity boss, String abilityId, String windupAnim,
                        int cooldownTicks,
                        int windupTicks, int runTicks, int recoverTicks,
                        double speed, double minRange, double maxRange,
                        double hitRange, float halfAngleDeg, float damageCoeff, double lift,
                        @Nullable class_2394 trail) {
        this.boss = boss;
        this.abilityId = abilityId;
        this.windupAnim = windupAnim;
        this.cooldownTicks = cooldownTicks;
        this.windupTicks = windupTicks;
        this.runTicks = runTicks;
        this.recoverTicks = recoverTicks;
        this.speed = speed;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.hitRange = hitRange;
        this.halfAngleDeg = halfAngleDeg;
        this.damageCoeff = damageCoeff;
        this.lift = lift;
        this.trail = trail;
        // Claims three control flags, including field_18406, which BossPursueGoal and
        // BossSweepGoal also claim.
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407));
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
                double distance = this.boss.horizontalDistanceToTarget();
                // Example: with minRange 4 and maxRange 16, a target 10 blocks away passes, but 3
                // or 17 blocks does not.
                return distance >= this.minRange && distance <= this.maxRange && this.boss.method_6057(target);
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean method_6266() {
        // A stagger mid-dash ends the goal here, and stop cleans up.
        return this.phase != Phase.DONE && this.boss.method_5805() && !this.boss.isStaggered();
    }

    @Override
    public boolean method_38846() {
        // Requests a tick call every game tick; phaseTicks counts these calls to measure each
        // phase.
        return true;
    }

    @Override
    public void method_6269() {
        this.phase = Phase.WINDUP;
        this.phaseTicks = 0;
        this.hitSomething = false;
        this.boss.method_5942().method_6340();
        // Sized to cover all three phases, e.g. 20 + 10 + 15 = 45 ticks.
        this.boss.playOnce(this.windupAnim, this.windupTicks + this.runTicks + this.recoverTicks);
        // The cooldown is spent at start, so an interrupted dash still costs it.
        this.boss.triggerCooldown(this.abilityId, this.cooldownTicks);
    }

    @Override
    public void method_6270() {
        this.phase = Phase.DONE;
        this.boss.releaseAnimation();
        this.boss.releaseYaw();
        // Keeps 20% of horizontal speed and all vertical speed, so ending mid-run does not leave
        // the boss sliding at sprint speed.
        this.boss.method_18799(this.boss.method_18798().method_18805(0.2, 1.0, 0.2));
    }

    @Override
    public void method_6268() {
        if (!(this.boss.method_37908() instanceof class_3218 world)) {
            return;
        }

        // Incremented before dispatch, so a phase's first tick sees 1. A windupTicks of 20
        // switches to RUN on the 20th wind-up tick.
        ++this.phaseTicks;
        switch (this.phase) {
            case WINDUP -> this.tickWindup();
            case RUN -> this.tickRun(world);
            case RECOVER -> this.tickRecover();
            default -> {
            }
        }
    }

    private void tickWindup() {
        this.boss.method_5942().method_6340();
        // Clears horizontal velocity and keeps vertical, so the boss stands in place while still
        // falling normally.
        this.boss.method_18800(0.0, this.boss.method_18798().field_1351, 0.0);

        class_1309 target = this.boss.method_5968();
        if (target != null) {
            this.boss.method_5988().method_6226(target, 40.0F, 40.0F);
        }

        if (this.phaseTicks >= this.windupTicks) {
            // The heading is the flat offset to the target at this moment; with no target it falls
            // back to the boss's horizontal facing.
            this.heading = target != null
                    ? new class_243(target.method_23317() - this.boss.method_23317(), 0.0, target.method_23321() - this.boss.method_23321())
                    : BossDamage.horizontalFacing(this.boss);
            // A near-zero offset (squared length under 1e-4, e.g. target straight above) cannot be
            // normalized reliably, so +Z is used. Example: offset (3, 0, 4) normalizes to (0.6, 0,
            // 0.8).
            this.heading = this.heading.method_1027() < 1.0E-4 ? new class_243(0.0, 0.0, 1.0) : this.heading.method_1029();
            if (this.lift > 0.0) {
                // Lift is added once, at the switch to RUN, not every run tick.
                this.boss.method_18799(this.boss.method_18798().method_1031(0.0, this.lift, 0.0));
            }
            this.phase = Phase.RUN;
            this.phaseTicks = 0;
            this.boss.method_37908().method_8396(null, this.boss.method_24515(), class_3417.field_14970, class_3419.field_15251, 1.0F, 0.7F);
        }
    }

    private void tickRun(class_3218 world) {
        this.boss.method_5942().method_6340();
        // Velocity is set, not added, each tick. Speed 0.8 along (0.6, 0, 0.8) gives horizontal
        // (0.48, 0.64).
        this.boss.method_18800(this.heading.field_1352 * this.speed, this.boss.method_18798().field_1351, this.heading.field_1350 * this.speed);
        this.boss.field_6037 = true;
        this.boss.faceHeading(this.heading.field_1352, this.heading.field_1350);
        if (this.trail != null) {
            world.method_14199(this.trail, this.boss.method_23317(), this.boss.method_23318() + (double) this.boss.method_17682() * 0.4,
                    this.boss.method_23321(), 3, 0.3, 0.3, 0.3, 0.01);
        }

        if (!this.hitSomething) {
            // Damage scales with the attribute value, e.g. coefficient 1.5 times 10 gives 15.
            float damage = this.damageCoeff * (float) this.boss.method_45325(class_5134.field_23721);
            // Once anything is hit, this branch is skipped for the rest of the dash.
            List<class_1309> hit = BossDamage.cone(this.boss, world, this.hitRange, this.halfAngleDeg, damage, null);
            if (!hit.isEmpty()) {
                this.hitSomething = true;
                for (class_1309 victim : hit) {
                    // Knockback pushes along the dash heading, not away from the boss.
                    BossDamage.knock(victim, this.heading, 0.9, 0.4);
                }

                world.method_8396(null, this.boss.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 0.8F, 1.2F);
            }
        }

        // A hit does not stop the run at once: a hit on run tick 2 keeps running until tick 5,
        // while a hit on tick 7 ends the run that same tick.
        if (this.phaseTicks >= this.runTicks || this.hitSomething && this.phaseTicks > 4) {
            this.phase = Phase.RECOVER;
            this.phaseTicks = 0;
        }
    }

    private void tickRecover() {
        // Keeps 60% of horizontal speed per tick, so after three ticks about 0.216 of it is left.
        this.boss.method_18799(this.boss.method_18798().method_18805(0.6, 1.0, 0.6));
        if (this.phaseTicks >= this.recoverTicks) {
            // Yaw is not released here; stop does that once the DONE phase fails the continue
            // check.
            this.boss.releaseAnimation();
            this.phase = Phase.DONE;
        }
    }
}
