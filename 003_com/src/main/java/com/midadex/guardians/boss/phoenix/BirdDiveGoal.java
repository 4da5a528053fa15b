/*
 * The spent bird's dive runs as a small state machine shared between the start, tick and stop
 * methods. Start enters TELEGRAPH, fixes an absolute height to rise to (limited by open space over
 * the bird's head) and switches the bird to DIVE. During the telegraph the bird eases upward,
 * turns to the target and fills its charge. After 22 ticks it locks a unit heading at the target's
 * mid-height and enters DIVING, flying that fixed line until it touches a valid entity, collides
 * or runs 34 ticks. Then burst burns everything in range, marks the bird DYING and discards it.
 */
package com.midadex.guardians.boss.phoenix;

import com.midadex.guardians.boss.BossDamage;
import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * The spent Phoenix Bird's final dive: rise up to two blocks while aiming,
 * dive at the target, and burst on contact, collision or timeout, burning
 * everything within 2.6 blocks before the bird is discarded.
 */
public class BirdDiveGoal extends class_1352 {
    /**
     * Phase lengths in ticks. The telegraph always runs its full 22 ticks. The dive bursts by
     * itself at tick 34, at most about 29 blocks of travel at 0.86 blocks per tick.
     */
    private static final int TELEGRAPH_TICKS = 22;
    private static final int DIVE_TICKS = 34;
    private static final double RISE_HEIGHT = 2.0;
    /**
     * Fraction of the remaining height gap turned into vertical speed each tick, then clamped to
     * RISE_MAX_SPEED. A gap of 2.0 gives 0.6, clamped to 0.16; a gap of 0.3 gives 0.09.
     */
    private static final double RISE_STIFFNESS = 0.30;
    private static final double RISE_MAX_SPEED = 0.16;
    private static final double DIVE_SPEED = 0.86;
    /**
     * IMPACT_RADIUS grows the bird's box to find something to strike. BURST_RADIUS is then checked
     * as a true distance, so the burst can reach farther than the contact check.
     */
    private static final double IMPACT_RADIUS = 1.9;
    private static final float DAMAGE = 5.0f;
    private static final int IGNITE_SECONDS = 5;
    private static final double BURST_RADIUS = 2.6;

    private final PhoenixBirdEntity bird;

    private enum Phase { TELEGRAPH, DIVING, DONE }

    /**
     * Starting as DONE keeps the continue check false until start has run.
     */
    private Phase phase = Phase.DONE;
    private int phaseTicks = 0;
    /**
     * Unit vector fixed once when the telegraph ends, so the dive does not track the target
     * afterwards.
     */
    private class_243 heading = class_243.field_1353;
    private double riseTargetY;

    public BirdDiveGoal(PhoenixBirdEntity bird) {
        this.bird = bird;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // No cooldown is needed, since the bird is discarded when the dive ends.
        return this.bird.isSpent() && this.bird.method_5805() && this.bird.method_5968() != null;
    }

    @Override
    public boolean method_6266() {
        return this.phase != Phase.DONE && this.bird.method_5805();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        this.phase = Phase.TELEGRAPH;
        this.phaseTicks = 0;
        // A low ceiling shrinks the rise, and a block right over the head cancels it.
        this.riseTargetY = this.bird.method_23318() + this.clearanceAbove();
        this.bird.setState(PhoenixBirdEntity.State.DIVE);
        this.bird.method_37908().method_8396(null, this.bird.method_24515(),
                class_3417.field_14991, class_3419.field_15251, 1.1f, 0.7f);
    }

    @Override
    public void method_6270() {
        this.phase = Phase.DONE;
    }

    @Override
    public void method_6268() {
        if (!(this.bird.method_37908() instanceof class_3218 level)) {
            return;
        }
        // Incremented before dispatch, so the first telegraph tick sees 1 and the charge reaches
        // exactly 1.0 on tick 22.
        this.phaseTicks++;
        switch (this.phase) {
            case TELEGRAPH -> this.tickTelegraph(level);
            case DIVING -> this.tickDiving(level);
            default -> {
            }
        }
    }

    private void tickTelegraph(class_3218 level) {
        class_1309 target = this.bird.method_5968();
        if (target == null) {
            this.bird.deactivate(level);
            return;
        }
        this.bird.faceToward(target.method_19538(), 14.0f);
        // The rise slows as the bird nears riseTargetY and can push it back down if it overshoots.
        double rise = class_3532.method_15350((this.riseTargetY - this.bird.method_23318()) * RISE_STIFFNESS, -RISE_MAX_SPEED, RISE_MAX_SPEED);
        // Horizontal drift loses 30% per tick, so the bird nearly hovers while aiming.
        this.bird.method_18800(this.bird.method_18798().field_1352 * 0.7, rise, this.bird.method_18798().field_1350 * 0.7);
        this.bird.setCharge(this.phaseTicks / (float) TELEGRAPH_TICKS);
        level.method_14199(class_2398.field_27783, this.bird.method_23317(), this.bird.method_23318(), this.bird.method_23321(), 3, 0.25, 0.25, 0.25, 0.01);

        if (this.phaseTicks >= TELEGRAPH_TICKS) {
            class_243 aimPoint = target.method_19538().method_1031(0, target.method_17682() * 0.5, 0);
            this.heading = aimPoint.method_1020(this.bird.method_19538());
            // A near-zero vector can't be normalized. If the bird sits on the aim point it dives
            // straight down.
            this.heading = this.heading.method_1027() < 0.0001 ? new class_243(0, -1, 0) : this.heading.method_1029();
            this.phase = Phase.DIVING;
            // Reset so the 34-tick dive limit counts from the moment the heading locks.
            this.phaseTicks = 0;
            level.method_8396(null, this.bird.method_24515(), class_3417.field_14970,
                    class_3419.field_15251, 1.2f, 0.8f);
        }
    }

    /** Open space above the bird's head, in half-block steps up to the rise height. */
    private double clearanceAbove() {
        // Outside a server level the full rise height is assumed.
        if (!(this.bird.method_37908() instanceof class_3218 level)) {
            return RISE_HEIGHT;
        }
        class_2338.class_2339 cursor = new class_2338.class_2339();
        double clearance = 0.0;
        // Samples 0.5, 1.0, 1.5 and 2.0 blocks above the top of the bird. The first sample with
        // any collision shape stops the scan, and the last clear step is returned. For example, a
        // block at the 1.5 sample gives 1.0.
        for (double y = 0.5; y <= RISE_HEIGHT; y += 0.5) {
            cursor.method_10103(class_3532.method_15357(this.bird.method_23317()),
                    class_3532.method_15357(this.bird.method_23318() + this.bird.method_17682() + y),
                    class_3532.method_15357(this.bird.method_23321()));
            if (!level.method_8320(cursor).method_26220(level, cursor).method_1110()) {
                break;
            }
            clearance = y;
        }
        return clearance;
    }

    private void tickDiving(class_3218 level) {
        // Velocity is overwritten every tick, so gravity and drag never bend the dive.
        this.bird.method_18799(this.heading.method_1021(DIVE_SPEED));
        this.bird.field_6037 = true;
        this.bird.faceToward(this.bird.method_19538().method_1019(this.heading), 30.0f);
        level.method_14199(class_2398.field_11240, this.bird.method_23317(), this.bird.method_23318(), this.bird.method_23321(), 4,
                0.15, 0.15, 0.15, 0.02);

        class_1309 struck = null;
        // Only the first qualifying entity matters; any hit starts the burst.
        for (class_1309 candidate : level.method_8390(class_1309.class,
                this.bird.method_5829().method_1014(IMPACT_RADIUS), class_1309::method_5805)) {
            if (candidate instanceof PhoenixBirdEntity || candidate instanceof GuardianBossEntity
                    || !BossDamage.isValidTarget(this.bird, candidate)) continue;

            struck = candidate;
            break;
        }
        if (struck != null) {
            this.burst(level);
            return;
        }
        // Either collision flag or the timeout ends the dive in the same burst.
        if (this.bird.field_5976 || this.bird.field_5992 || this.phaseTicks >= DIVE_TICKS) {
            this.burst(level);
        }
    }

    private void burst(class_3218 level) {
        // The box spans 2.6 blocks each way from the bird; the distance check below trims its
        // corners to a sphere.
        class_238 area = class_238.method_30048(this.bird.method_19538(), BURST_RADIUS * 2.0, BURST_RADIUS * 2.0, BURST_RADIUS * 2.0);
        for (class_1309 hit : level.method_8390(class_1309.class, area, class_1309::method_5805)) {
            if (hit instanceof PhoenixBirdEntity || hit instanceof GuardianBossEntity
                    || !BossDamage.isValidTarget(this.bird, hit)) continue;

            // Distance is measured between feet positions, not centers.
            if (hit.method_19538().method_1022(this.bird.method_19538()) > BURST_RADIUS) {
                continue;
            }
            hit.method_5643(level.method_48963().method_48794(), DAMAGE);
            hit.method_5639(IGNITE_SECONDS);
        }
        level.method_14199(class_2398.field_11239, this.bird.method_23317(), this.bird.method_23318(), this.bird.method_23321(), 14, 0.4, 0.4, 0.4, 0.05);
        level.method_14199(class_2398.field_11237, this.bird.method_23317(), this.bird.method_23318(), this.bird.method_23321(), 20, 0.5, 0.5, 0.5, 0.03);
        level.method_8396(null, this.bird.method_24515(), class_3417.field_15152.comp_349(),
                class_3419.field_15251, 0.7f, 1.5f);
        // Phase DONE makes the continue check fail even though the bird is also removed.
        this.bird.setState(PhoenixBirdEntity.State.DYING);
        this.phase = Phase.DONE;
        this.bird.method_31472();
    }
}
