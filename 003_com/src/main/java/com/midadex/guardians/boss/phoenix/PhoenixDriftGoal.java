/*
 * Steers the phoenix horizontally around its target whenever the target is alive, the phoenix is
 * not staggered and the target is within 34 blocks horizontally. Each tick it combines a radial
 * term with a sideways orbit term, normalises the result and scales it by a speed that ramps up
 * after each start. It then eases the current horizontal velocity toward that vector and leaves
 * vertical velocity to the entity's own hover code.
 */
package com.midadex.guardians.boss.phoenix;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Drifts in a loose orbit around the target at one steady cruise speed,
 * closing in or backing off to hold a standoff distance and flipping the
 * orbit direction at a fixed interval.
 *
 * <p>Each start restarts a resume ramp, so the drift speed eases back in
 * instead of jumping to full cruise.
 */
public class PhoenixDriftGoal extends class_1352 {
    private static final double DRIFT_SPEED = 0.155D;
    private static final double ACCELERATION = 0.09D;
    private static final int RESUME_TICKS = 12;
    /**
     * Weight of the sideways term against the unit radial term: with radial 1 the heading sits
     * about 29 degrees off the line to the target (atan 0.55).
     */
    private static final double ORBIT_BIAS = 0.55D;
    private static final double STANDOFF = 3.57D;
    /**
     * From TOO_CLOSE up to STANDOFF (2.31 to 3.57 blocks) the radial term is zero, so the phoenix
     * only circles.
     */
    private static final double TOO_CLOSE = 2.3100000000000005D;
    private static final double DISENGAGE = 34.0D;
    private static final int ORBIT_FLIP_INTERVAL = 90;

    private final PhoenixEntity phoenix;
    /**
     * The orbit timer and sign persist across stops and restarts; only resumeTicks is reset by the
     * start hook.
     */
    private int orbitTimer;
    private int orbitSign;
    private int resumeTicks;

    public PhoenixDriftGoal(PhoenixEntity phoenix) {
        this.phoenix = phoenix;
        this.orbitTimer = ORBIT_FLIP_INTERVAL;
        // Picks a random initial orbit direction, +1 or -1.
        this.orbitSign = phoenix.method_59922().method_43056() ? 1 : -1;
        this.resumeTicks = RESUME_TICKS;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = this.phoenix.method_5968();
        return target != null
                && target.method_5805()
                && !this.phoenix.isStaggered()
                && this.phoenix.horizontalDistanceToTarget() <= DISENGAGE;
    }

    @Override
    public boolean method_6266() {
        // Reuses the start test, so the goal ends as soon as the target dies, a stagger begins or
        // the target passes 34 blocks.
        return this.method_6264();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        // Only the speed ramp restarts; orbit timer and direction carry over from the previous
        // run.
        this.resumeTicks = RESUME_TICKS;
    }

    @Override
    public void method_6270() {
        this.phoenix.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        class_1309 target = this.phoenix.method_5968();
        if (target == null) {
            return;
        }

        // Stops the navigator every tick so path following cannot overwrite the velocity written
        // at the end of this method.
        this.phoenix.method_5942().method_6340();

        if (--this.orbitTimer <= 0) {
            this.orbitTimer = ORBIT_FLIP_INTERVAL;
            this.orbitSign = -this.orbitSign;
        }

        class_243 toward = new class_243(target.method_23317() - this.phoenix.method_23317(), 0.0D,
                target.method_23321() - this.phoenix.method_23321());
        // Within 0.01 blocks horizontally the direction is undefined, so the tick bails before
        // normalising; the ramp does not advance on such ticks, though the orbit timer does.
        if (toward.method_1027() < 1.0E-4D) {
            return;
        }
        toward = toward.method_1029();

        double distance = this.phoenix.horizontalDistanceToTarget();
        double radial = distance > STANDOFF ? 1.0D : distance < TOO_CLOSE ? -1.0D : 0.0D;

        // (-z, 0, x) is the unit direction rotated 90 degrees about the vertical, so the sign
        // picks clockwise or counter-clockwise circling.
        class_243 tangent = new class_243(-toward.field_1350, 0.0D, toward.field_1352).method_1021(ORBIT_BIAS * this.orbitSign);
        class_243 desired = toward.method_1021(radial).method_1019(tangent);

        // Read before the decrement, so the first tick after a start moves at 0, the next at 1/12
        // of cruise, and full 0.155 arrives on the 13th tick.
        double ramp = 1.0D - this.resumeTicks / (double) RESUME_TICKS;
        if (this.resumeTicks > 0) {
            this.resumeTicks--;
        }

        if (desired.method_1027() > 1.0E-6D) {
            desired = desired.method_1029().method_1021(DRIFT_SPEED * ramp);
        }

        class_243 velocity = this.phoenix.method_18798();
        // Each tick closes 9% of the gap: from rest toward a 0.155 x-component the first tick
        // gives about 0.014.
        this.phoenix.method_18800(
                class_3532.method_16436(ACCELERATION, velocity.field_1352, desired.field_1352),
                velocity.field_1351,
                class_3532.method_16436(ACCELERATION, velocity.field_1350, desired.field_1350));
    }
}
