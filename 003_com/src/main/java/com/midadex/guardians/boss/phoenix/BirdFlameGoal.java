/*
 * Runs a cooldown-gated breath attack in two stages. The start check counts the cooldown down and
 * otherwise needs a live target within 8 blocks in line of sight while the bird holds STATION.
 * Ticks 1–24 are the windup: the charge fills, the bird turns toward the target and the aim point
 * is refreshed. Ticks 25–50 are the breath: the bird enters BREATH and breathes toward the aim
 * frozen at tick 24. Stop resets the charge, returns the bird to STATION and restarts the
 * cooldown.
 */
package com.midadex.guardians.boss.phoenix;

import com.midadex.guardians.boss.BossDamage;
import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * The Phoenix Bird's flamethrower — sustained fire, not one cone snapshot.
 *
 * Windup (24t): the charge builds while the bird keeps turning toward the
 * target and re-aiming at it. Then the breath: for 26 ticks it streams toward
 * where the target was when the windup ended, and the cone hits on a 5-tick
 * rhythm, drawn as a particle stream out to 8 blocks. Each hit also ignites.
 */
public class BirdFlameGoal extends class_1352 {
    private static final int WINDUP_TICKS = 24;
    private static final int BURST_TICKS = 26;
    /**
     * Decremented once per start-check call, not in the tick.
     */
    private static final int COOLDOWN = 150;
    private static final float HALF_ANGLE = 15.0f;       // ~30 degree cone
    private static final double RANGE = 8.0;
    /**
     * Hits land on ticks 25, 30, 35, 40, 45 and 50: six hits, up to 9 damage in all.
     */
    private static final int DAMAGE_INTERVAL = 5;
    private static final float DAMAGE = 1.5f;
    private static final int IGNITE_SECONDS = 4;

    private final PhoenixBirdEntity bird;

    private int ticks = 0;
    private int cooldown = 0;
    private boolean done = true;
    /**
     * World point to breathe at, not a direction.
     */
    private class_243 aim = class_243.field_1353;

    public BirdFlameGoal(PhoenixBirdEntity bird) {
        this.bird = bird;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }
        if (this.bird.isSpent()) {
            return false;
        }
        class_1309 target = this.bird.method_5968();
        // Distance is feet to feet; line of sight is required as well.
        return target != null && target.method_5805()
                && this.bird.getState() == PhoenixBirdEntity.State.STATION
                && this.bird.method_19538().method_1022(target.method_19538()) <= RANGE
                && this.bird.method_6057(target);
    }

    @Override
    public boolean method_6266() {
        return !this.done && this.bird.method_5805() && !this.bird.isSpent();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        this.ticks = 0;
        this.done = false;
        this.bird.setState(PhoenixBirdEntity.State.AIM);
    }

    @Override
    public void method_6270() {
        this.done = true;
        // Set on every stop, including one forced by death or the bird being spent.
        this.cooldown = COOLDOWN;
        this.bird.setCharge(0.0f);
        this.bird.setState(PhoenixBirdEntity.State.STATION);
    }

    @Override
    public void method_6268() {
        if (!(this.bird.method_37908() instanceof class_3218 level)) {
            return;
        }
        class_1309 target = this.bird.method_5968();
        // Losing the target ends the attack through the continue check; stop still applies the
        // cooldown.
        if (target == null) {
            this.done = true;
            return;
        }

        this.ticks++;
        if (this.ticks <= WINDUP_TICKS) {
            this.bird.setCharge(this.ticks / (float) WINDUP_TICKS);
            this.bird.faceToward(target.method_19538(), 9.0f);
            // After tick 24 this point is no longer updated, so a target that moves during the
            // breath can leave the cone.
            this.aim = target.method_19538().method_1031(0, target.method_17682() * 0.5, 0);
            if (this.ticks == 1) {
                level.method_8396(null, this.bird.method_24515(), class_3417.field_15013,
                        class_3419.field_15251, 0.7f, 1.6f);
            }
            return;
        }
        if (this.ticks == WINDUP_TICKS + 1) {
            this.bird.setState(PhoenixBirdEntity.State.BREATH);
            level.method_8396(null, this.bird.method_24515(), class_3417.field_14970,
                    class_3419.field_15251, 0.9f, 1.3f);
        }

        this.breathe(level);

        // Breath covers ticks 25 through 50, matching BURST_TICKS of 26.
        if (this.ticks >= WINDUP_TICKS + BURST_TICKS) {
            this.done = true;
        }
    }

    private void breathe(class_3218 level) {
        class_243 muzzle = this.bird.muzzlePosition();
        class_243 direction = this.aim.method_1020(muzzle);
        // Guards normalizing a zero vector when the aim point sits on the muzzle.
        if (direction.method_1027() < 0.0001) {
            return;
        }
        direction = direction.method_1029();

        // Particle stream out to full range.
        for (int i = 1; i <= 8; i++) {
            // Eight points at one-block steps; spread grows by 0.09 per step, reaching 0.72 at 8
            // blocks.
            class_243 point = muzzle.method_1019(direction.method_1021(RANGE * i / 8.0));
            double spread = 0.09 * i;
            level.method_14199(class_2398.field_11240, point.field_1352, point.field_1351, point.field_1350,
                    2, spread, spread, spread, 0.01);
        }

        // Particles draw every tick, but damage applies only on multiples of DAMAGE_INTERVAL.
        if (this.ticks % DAMAGE_INTERVAL != 0) {
            return;
        }
        // The box is centered 4 blocks down the stream and spans 4 blocks each way, enough to hold
        // the whole cone.
        class_238 sweep = class_238.method_30048(muzzle.method_1019(direction.method_1021(RANGE * 0.5)), RANGE, RANGE, RANGE);
        // cos 15° ≈ 0.966; a victim counts only if its direction lies within 15° of the stream.
        double cosThreshold = Math.cos(Math.toRadians(HALF_ANGLE));
        for (class_1309 victim : level.method_8390(class_1309.class, sweep, class_1309::method_5805)) {
            if (victim instanceof PhoenixBirdEntity || victim instanceof GuardianBossEntity
                    || !BossDamage.isValidTarget(this.bird, victim)) continue;

            // Measured to the victim's mid-height, the same height the aim uses.
            class_243 toVictim = victim.method_19538().method_1031(0, victim.method_17682() * 0.5, 0).method_1020(muzzle);
            double distance = toVictim.method_1033();
            if (distance > RANGE || distance < 0.0001) {
                continue;
            }
            if (direction.method_1026(toVictim.method_1029()) < cosThreshold) {
                continue;
            }
            victim.method_5643(level.method_48963().method_48794(), DAMAGE);
            victim.method_5639(IGNITE_SECONDS);
        }
    }
}
