/*
 * Defines a flying fire boss that holds a bobbing altitude above the ground or fluid below it and
 * turns toward its target on the server each tick. Its goal list runs a deploy goal first, then a
 * dash, four planted sweeps and the drift goal, with idle looking and wandering last. Targeting
 * answers attackers first, then nearby players. The birds it owns are found by a box search and
 * deactivated when the boss removes its owned entities.
 */
package com.midadex.guardians.boss.phoenix;

import com.midadex.guardians.boss.GuardianBossEntity;
import com.midadex.guardians.boss.common.BossDashGoal;
import com.midadex.guardians.boss.common.BossSweepGoal;

import java.util.List;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1330;
import net.minecraft.class_1331;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7;

import org.jetbrains.annotations.Nullable;

public class PhoenixEntity extends GuardianBossEntity {
    public static final String IDLE = "animation.phoenix.idle";
    public static final String MOVING = "animation.phoenix.moving";
    public static final String DASH = "animation.phoenix.dash";

    public static final String CHARGE = "animation.phoenix.charge";
    public static final String MELEE_1 = "animation.phoenix.melee_1";
    public static final String MELEE_2 = "animation.phoenix.melee_2";
    public static final String MELEE_3 = "animation.phoenix.melee_3";
    public static final String MELEE_4 = "animation.phoenix.melee_4";

    public static final double MELEE_RANGE = 4.2D;
    public static final double HOVER_HEIGHT = 1.7D;
    private static final double BOB_AMPLITUDE = 0.22D;
    private static final double BOB_PERIOD = 62.0D;
    /** Vertical speed added per block of remaining altitude error. */
    private static final double HOVER_STIFFNESS = 0.14D;
    private static final double HOVER_MAX_SPEED = 0.34D;
    public static final float TURN_RATE = 12.0F;
    /** Damping handed to the planted sweep attacks. */
    private static final double PLANTED_DAMPING = 0.68D;
    private static final int GROUND_SCAN_DEPTH = 24;
    /** Most the hover reference may move per tick, so steps blend in. */
    private static final double TARGET_GLIDE_RATE = 0.08D;
    private static final double HOVER_DEADBAND = 0.05D;

    /**
     * NaN until the first tick that finds a surface; it is kept, not cleared, while no surface is
     * found.
     */
    private double hoverTarget = Double.NaN;

    public PhoenixEntity(class_1299<? extends PhoenixEntity> type, class_1937 world) {
        super(type, world);
        // Disables gravity and installs a flying move control, so vertical motion comes only from
        // tickHover and the goals.
        this.field_6194 = 120;
        this.method_5875(true);
        this.field_6207 = new class_1331(this, 20, true);

        // Zeroes the path penalty for four node kinds so the navigator treats them like open
        // space.
        this.method_5941(class_7.field_14, 0.0F);
        this.method_5941(class_7.field_3, 0.0F);
        this.method_5941(class_7.field_18, 0.0F);
        this.method_5941(class_7.field_7, 0.0F);
    }

    public static class_5132.class_5133 createPhoenixAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 200.0D)
                .method_26868(class_5134.field_23721, 8.0D)
                .method_26868(class_5134.field_23719, 0.32D)
                .method_26868(class_5134.field_23720, 0.42D)
                .method_26868(class_5134.field_23717, 32.0D)
                .method_26868(class_5134.field_23718, 0.6D)
                .method_26868(class_5134.field_23724, 4.0D);
    }

    /** Look control that does nothing; yaw is driven by target tracking instead. */
    @Override
    protected class_1330 method_5963() {
        return new class_1330(this) {
            @Override
            public void method_6224() {
            }
        };
    }

    @Override
    protected class_1408 method_5965(class_1937 world) {
        class_1407 navigation = new class_1407(this, world);
        navigation.method_6332(false);
        navigation.method_6331(true);
        navigation.method_6354(false);
        return navigation;
    }

    @Override
    protected class_1259.class_1260 bossBarColor() {
        return class_1259.class_1260.field_5784;
    }

    @Override
    protected void method_5959() {
        // Lower numbers win, so deploy pre-empts attacks, attacks pre-empt the drift goal, and
        // idle look and wander only run when nothing above them holds the same controls.
        this.field_6201.method_6277(0, new PhoenixDeployGoal(this));

        this.field_6201.method_6277(1, new BossDashGoal(this, "furnace_rush", DASH, 260,
                22, 22, 16, 1.1D, 6.0D, 22.0D, 3.6D, 60.0F, 1.6F, 0.0D,
                class_2398.field_11240));

        // Each sweep turns toward the target at TURN_RATE and brakes its movement with
        // PLANTED_DAMPING while it plays.
        this.field_6201.method_6277(2, BossSweepGoal.of(this, "overhead",
                        MELEE_3, 140, 9, 10, 5.0D, 35.0F, 1.25F, 0.0D)
                .tracking(TURN_RATE).planted(PLANTED_DAMPING));
        this.field_6201.method_6277(3, BossSweepGoal.of(this, "wide_sweep",
                        MELEE_2, 110, 8, 10, 4.8D, 85.0F, 0.8F, 0.0D)
                .tracking(TURN_RATE).planted(PLANTED_DAMPING));
        this.field_6201.method_6277(4, BossSweepGoal.of(this, "advancing_cleave",
                        MELEE_4, 160, 6, 10, 5.2D, 45.0F, 1.0F, 0.4D)
                .tracking(TURN_RATE).planted(PLANTED_DAMPING));
        this.field_6201.method_6277(5, BossSweepGoal.of(this, "quick_slash",
                        MELEE_1, 40, 6, 10, 4.4D, 55.0F, 0.7F, 0.0D)
                .tracking(TURN_RATE).planted(PLANTED_DAMPING));
        this.field_6201.method_6277(6, new PhoenixDriftGoal(this));
        this.field_6201.method_6277(7, new class_1361(this, class_1657.class, 16.0F));
        this.field_6201.method_6277(8, new class_1376(this));

        // Retaliation against whoever attacked it takes precedence over picking a nearby player.
        this.field_6185.method_6277(1, new class_1399(this, new Class[0]));
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    /** Live birds owned by this phoenix within 48 blocks. */
    public List<PhoenixBirdEntity> flock(class_3218 world) {
        // Grows the hitbox by 48 blocks on each side and keeps birds that are not removed and
        // report this phoenix as owner.
        return world.method_8390(PhoenixBirdEntity.class, this.method_5829().method_1014(48.0D),
                bird -> !bird.method_31481() && bird.isOwnedBy(this));
    }

    @Override
    protected void despawnOwnedEntities(class_3218 world) {
        for (PhoenixBirdEntity bird : flock(world)) {
            bird.deactivate(world);
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Client side only mirrors yaw; hover and target turning run on the server, and their
        // results reach the client through position and rotation updates.
        if (this.method_37908().method_8608()) {
            // Keep body and head locked to the entity's yaw on the client.
            this.field_6283 = this.method_36454();
            this.field_6241 = this.method_36454();
            return;
        }
        this.tickHover();
        class_1309 target = this.method_5968();
        // Turning is skipped while staggered or while some attack has locked yaw, so those states
        // keep their facing.
        if (target != null && target.method_5805() && !this.isStaggered() && !this.isYawLocked()) {
            this.trackTarget(target, TURN_RATE);
        }
    }

    /** Eases the vertical velocity toward a bobbing rest altitude above the
     *  surface the bird is flying over. */
    private void tickHover() {
        double floor = this.surfaceBelow();
        if (Double.isNaN(floor)) {
            // No surface within the scan depth: just bleed vertical speed off.
            this.method_18799(this.method_18798().method_18805(1.0D, 0.6D, 1.0D));
            return;
        }

        // One full bob every 62 ticks, swinging ±0.22 blocks around the 1.7-block rest height.
        double bob = Math.sin(this.field_6012 / BOB_PERIOD * Math.PI * 2.0D) * BOB_AMPLITUDE;
        double desired = floor + HOVER_HEIGHT + bob;
        if (Double.isNaN(this.hoverTarget)) {
            this.hoverTarget = desired;
        } else {
            // The reference moves at most 0.08 per tick, so a 1-block step in the ground takes
            // about 13 ticks to absorb rather than jerking the body.
            this.hoverTarget += class_3532.method_15350(desired - this.hoverTarget, -TARGET_GLIDE_RATE, TARGET_GLIDE_RATE);
        }

        double error = this.hoverTarget - this.method_23318();
        // Within 0.05 of the reference the bird settles: vertical speed halves each tick and no
        // new push is added.
        if (Math.abs(error) < HOVER_DEADBAND) {
            // Resting in the deadband: horizontal momentum survives, vertical drift does not.
            this.method_18800(this.method_18798().field_1352, this.method_18798().field_1351 * 0.5D, this.method_18798().field_1350);
            return;
        }
        double vy = class_3532.method_15350(error * HOVER_STIFFNESS, -HOVER_MAX_SPEED, HOVER_MAX_SPEED);

        // Old vertical speed decays by 0.55 and the clamped push is added, so the bird rises or
        // sinks smoothly without overshooting wildly.
        this.method_18800(this.method_18798().field_1352, this.method_18798().field_1351 * 0.55D + vy, this.method_18798().field_1350);
    }

    /**
     * The highest surface under the hull: the centre plus the four corners,
     * each scanned block by block downward. NaN means no surface was found
     * within the scan depth.
     */
    private double surfaceBelow() {
        // Half the hull width, so the four corner probes sit on the hull edges.
        double inset = this.method_17681() * 0.5D;
        double best = Double.NaN;
        for (int corner = 0; corner < 5; corner++) {
            // Corner 0 is the centre; 1 and 2 take +inset on x, 3 and 4 take -inset, and odd
            // corners take +inset on z, covering all four sign pairs.
            double dx = corner == 0 ? 0.0D : corner <= 2 ? inset : -inset;
            double dz = corner == 0 ? 0.0D : (corner % 2 == 1 ? inset : -inset);
            double surface = columnSurface(this.method_23317() + dx, this.method_23321() + dz);
            // Columns with nothing found are ignored; the tallest hit wins, so the bird clears a
            // ledge under any corner, and only all five missing gives NaN.
            if (!Double.isNaN(surface) && (Double.isNaN(best) || surface > best)) {
                best = surface;
            }
        }
        return best;
    }

    private double columnSurface(double x, double z) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // Scans 25 blocks, from the block at the entity's feet down to 24 below. Example: at y
        // 70.4 it checks 70 to 46, and a solid block at 68 returns 69.0.
        int startY = class_3532.method_15357(this.method_23318());
        for (int y = startY; y >= startY - GROUND_SCAN_DEPTH; y--) {
            cursor.method_10103(class_3532.method_15357(x), y, class_3532.method_15357(z));
            class_2680 state = this.method_37908().method_8320(cursor);
            if (!state.method_26227().method_15769()) {
                // Fluids count as a surface: the bird hovers over them.
                return y + 1.0D;
            }
            // Blocks with empty collision shapes, such as air or grass, are passed through; any
            // other shape is the surface.
            if (state.method_26220(this.method_37908(), cursor).method_1110()) {
                continue;
            }
            return y + 1.0D;
        }
        return Double.NaN;
    }

    @Override
    protected @Nullable String locomotionAnimation() {
        if (this.isStaggered()) {
            return null;
        }
        // The 0.004 threshold is about 0.063 blocks per tick of speed, so cruise drift at 0.155
        // plays the moving animation.
        return this.method_18798().method_37268() > 0.004D ? MOVING : IDLE;
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        // Returning false means falls never cause damage or its effects.
        return false;
    }

    @Override
    public boolean method_5753() {
        return true;
    }

    @Override
    public boolean method_5740() {
        return true;
    }

    @Override
    protected @Nullable class_3414 method_5994() {
        return class_3417.field_14991;
    }

    @Override
    protected @Nullable class_3414 method_6011(class_1282 source) {
        return class_3417.field_14842;
    }

    @Override
    protected @Nullable class_3414 method_6002() {
        return class_3417.field_14580;
    }

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    @Override
    public boolean method_5810() {
        return false;
    }
}
