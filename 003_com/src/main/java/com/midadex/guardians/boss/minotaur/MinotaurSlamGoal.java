package com.midadex.guardians.boss.minotaur;

import com.midadex.guardians.boss.BossDamage;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * The Minotaur's two close-range slam attacks. Both share a committed wind-up (the
 * {@code minotaur.slam*} animations) and an AoE hit on impact.
 *
 * <ul>
 *   <li><b>Frontal</b> — a wide cone in front.</li>
 *   <li><b>Radial</b> — a 360° ring around the boss.</li>
 * </ul>
 *
 * <p>The slam is a <em>single</em> instantaneous hit at the end of the wind-up.
 */
public class MinotaurSlamGoal extends class_1352 {
    private final MinotaurEntity boss;

    private final String abilityId;
    /** Animation played for the wind-up + impact. */
    private final String animation;
    private final int cooldownTicks;
    private final int windupTicks;
    private final int recoverTicks;

    private final double range;
    /** Half-angle in degrees. 180 means a full circle. */
    private final float halfAngleDeg;
    /** Multiplier on the Minotaur's attack damage. */
    private final float damageCoeff;
    /** Horizontal knockback applied on hit. */
    private final double knockback;

    private int ticks = 0;
    private boolean resolved = false;
    private boolean done = true;

    private MinotaurSlamGoal(MinotaurEntity boss, String abilityId, String animation,
                             int cooldownTicks, int windupTicks, int recoverTicks,
                             double range, float halfAngleDeg, float damageCoeff, double knockback) {
        this.boss = boss;
        this.abilityId = abilityId;
        this.animation = animation;
        this.cooldownTicks = cooldownTicks;
        this.windupTicks = windupTicks;
        this.recoverTicks = recoverTicks;
        this.range = range;
        this.halfAngleDeg = halfAngleDeg;
        this.damageCoeff = damageCoeff;
        this.knockback = knockback;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    /** Frontal cone: wide and long, knocks hits along the boss's facing. */
    public static MinotaurSlamGoal frontalCone(MinotaurEntity boss) {
        // Values: 180-tick cooldown, 25-tick wind-up, 15-tick recovery, 7-block reach, and a 140°
        // cone from the 70° half-angle.
        return new MinotaurSlamGoal(boss, "slam_cone", "minotaur.slam_forward",
                180, 25, 15, 7.0, 70.0F, 1.4F, 1.1);
    }

    /** Radial slam: full circle, centred on the boss. */
    public static MinotaurSlamGoal radial(MinotaurEntity boss) {
        // A half-angle of 180 makes this a full circle. That also switches knockback and the wave
        // to radial mode.
        return new MinotaurSlamGoal(boss, "slam_radial", "minotaur.slam",
                280, 25, 15, 6.0, 180.0F, 1.2F, 0.85);
    }

    @Override
    public boolean method_6264() {
        class_1309 target = boss.method_5968();
        if (target == null || !target.method_5805()) return false;
        if (boss.isStaggered()) return false;
        if (!boss.isReady(abilityId)) return false;
        // Only the horizontal distance is checked. The same range is used for the hit.
        return boss.horizontalDistanceToTarget() <= range;
    }

    @Override
    public boolean method_6266() {
        // done starts true, so nothing continues before the first start. A stagger aborts
        // mid-swing.
        return !done && boss.method_5805() && !boss.isStaggered();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        ticks = 0;
        resolved = false;
        done = false;
        boss.method_5942().method_6340();
        // Play the animation over the whole wind-up and recovery.
        boss.playOnce(animation, windupTicks + recoverTicks);
        // The cooldown is spent at start, so a slam cancelled by a stagger still costs it.
        boss.triggerCooldown(abilityId, cooldownTicks);
    }

    @Override
    public void method_6270() {
        done = true;
        boss.releaseAnimation();
    }

    @Override
    public void method_6268() {
        if (!(boss.method_37908() instanceof class_3218 world)) return;
        ticks++;

        boss.method_5942().method_6340();
        // Horizontal speed is cut to 30% every tick. Vertical speed is kept so the boss can still
        // fall.
        boss.method_18799(boss.method_18798().method_18805(0.3, 1.0, 0.3));
        // Tracking stops 4 ticks before impact. With a 25-tick wind-up, facing locks from tick 21
        // to tick 25.
        class_1309 target = boss.method_5968();

        // Track the target through the wind-up, stopping shortly before impact.
        if (target != null && !resolved && ticks < windupTicks - 4) {
            boss.method_5988().method_6226(target, 30.0F, 30.0F);
        }

        // Fires once, on tick windupTicks (25). The goal then runs until tick 40.
        if (!resolved && ticks >= windupTicks) {
            resolved = true;
            slam(world);
        }

        if (resolved) {
            // A visual wave after the AoE lands; not itself a hit source.
            int since = ticks - windupTicks;
            // Over 7 ticks (0 to 6) the wave grows from 0 to full range. At range 7, tick 3 draws
            // radius 3.5.
            if (since <= 6) {
                spawnWave(world, since);
            }
        }

        if (ticks >= windupTicks + recoverTicks) {
            done = true;
        }
    }

    private void slam(class_3218 world) {
        // With an attribute value of 10, the frontal slam deals 14 and the radial slam 12.
        float damage = damageCoeff * (float) boss.method_45325(class_5134.field_23721);
        List<class_1309> hit =
                com.midadex.guardians.boss.BossDamage.cone(boss, world, range, halfAngleDeg, damage, null);

        class_243 facing =
                com.midadex.guardians.boss.BossDamage.horizontalFacing(boss);
        // Radial pushes each victim away from the boss. Frontal pushes everyone along the boss's
        // facing.
        for (class_1309 victim : hit) {
            // Radial knocks outward from the boss; frontal shoves with the blow.
            class_243 direction = halfAngleDeg >= 180.0F
                    ? victim.method_19538().method_1020(boss.method_19538())
                    : facing;
            com.midadex.guardians.boss.BossDamage.knock(victim, direction, knockback, 0.42);
        }

        world.method_8396(null, boss.method_24515(),
                class_3417.field_15152.comp_349(),
                class_3419.field_15251, 1.0F, 0.7F);
        world.method_8396(null, boss.method_24515(),
                class_3417.field_15240, class_3419.field_15251, 1.0F, 0.8F);
    }

    /** An expanding ring of particles to read the shape and timing of the AoE. */
    private void spawnWave(class_3218 world, int since) {
        double radius = range * (since / 6.0);
        // At least 8 points. At radius 7 there are 42, drawn as 43 markers because the loop
        // includes both ends.
        int points = Math.max(8, (int) (radius * 6));
        // Adding 90° moves field_6283 into the x = cos, z = sin frame below, and subtracting the
        // half-angle centres the sweep on it.
        double start = halfAngleDeg >= 180.0F ? 0.0 : Math.toRadians(boss.field_6283 + 90.0F - halfAngleDeg);
        double sweep = halfAngleDeg >= 180.0F ? Math.PI * 2 : Math.toRadians(halfAngleDeg * 2);
        for (int i = 0; i <= points; i++) {
            double angle = start + sweep * ((double) i / points);
            double x = boss.method_23317() + Math.cos(angle) * radius;
            double z = boss.method_23321() + Math.sin(angle) * radius;
            world.method_14199(class_2398.field_11204, x, boss.method_23318() + 0.15, z,
                    1, 0.05, 0.02, 0.05, 0.01);
        }
    }
}
