/*
 * A five-headed boss entity that gives its attack goals head launch points, a bow launch point,
 * per-head recoil counters, a wind-up flag and arrow-launch helpers. Recoil counters and the
 * wind-up flag live in the synced data tracker: markHeadThrew sets a counter, method_5773 lowers
 * every counter by one per server tick, and headRecoil turns the count into a 0 to 1 fraction. The
 * first server tick stores the block position as anchor, which arenaCentre returns, and delays the
 * crown volley. Anchor is saved and loaded under "Anchor". The attacks themselves live in the
 * goals registered in method_5959.
 */
package com.midadex.guardians.boss.hydra;

import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.List;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7;

import org.jetbrains.annotations.Nullable;

/**
 * The Hydra: a five-headed archer boss that throws fangs from its heads and
 * fires arrows from its bow. It remembers the spot it first ticked at as the
 * arena centre.
 */
public class HydraEntity extends GuardianBossEntity {
    // -----------------------------------------------------------------------
    // Heads.
    // -----------------------------------------------------------------------

    public static final int HEAD_LEFT_OUTER = 0;
    /**
     * Head indices match the order of HEAD_BONES, HEAD_OFFSETS and HEAD_RECOIL; FangPattern uses 0
     * to 3 directly.
     */
    public static final int HEAD_LEFT_INNER = 1;
    public static final int HEAD_RIGHT_INNER = 2;
    public static final int HEAD_RIGHT_OUTER = 3;
    public static final int HEAD_CENTRE = 4;
    public static final int HEAD_COUNT = 5;

    /** Head root bones in head-index order. */
    public static final String[] HEAD_BONES = {"head1", "head2", "head3",
        "head4", "head5"};

    /** Launch offset per head: sideways, then height. */
    private static final double[][] HEAD_OFFSETS = {
        {0.281, 3.29}, {0.219, 2.91}, {-0.219, 2.91}, {-0.281, 3.29},
        {-0.031, 3.29},
    };

    /** How far forward of the body the launch points sit. */
    private static final double HEAD_FORWARD = 0.45;


    // -----------------------------------------------------------------------
    // Animations.
    // -----------------------------------------------------------------------

    // Animation trigger names.
    public static final String REST = "anim.hydra.rest";
    public static final String HOSTILE = "anim.hydra.hostile";
    public static final String RUNNING = "anim.hydra.running";
    public static final String FIRE = "anim.hydra.fire";
    public static final String STRAFE = "anim.hydra.strafe";
    public static final String STRAFE_SHOOT = "anim.hydra.strafe_shoot";
    public static final String AIM_UP = "anim.hydra.aim_up";
    // The rain pose.
    public static final String RAIN_SHOT = "anim.hydra.rain_shot";

    /** Ticks the FIRE animation plays for. */
    private static final int FIRE_ANIM_TICKS = 24;

    // -----------------------------------------------------------------------
    // Arrow ballistics.
    // -----------------------------------------------------------------------

    /** Arrow gravity per tick, used to compensate the aim. */
    private static final double ARROW_GRAVITY = 0.05;
    /** Per-tick velocity damping on arrows. */
    private static final double ARROW_DRAG = 0.99;

    /** Default arrow launch speed. */
    public static final float ARROW_SPEED = 2.6F;

    // -----------------------------------------------------------------------
    // Per-head recoil: ticks of recoil left after a head throws.
    // -----------------------------------------------------------------------

    public static final int RECOIL_TICKS = 18;

    /**
     * One synced integer per head, in head-index order. Its value is the recoil ticks left, and
     * the list is walked in full both when the defaults are registered and on each tick.
     */
    private static final List<class_2940<Integer>> HEAD_RECOIL = List.of(
        class_2945.method_12791(HydraEntity.class, class_2943.field_13327),
        class_2945.method_12791(HydraEntity.class, class_2943.field_13327),
        class_2945.method_12791(HydraEntity.class, class_2943.field_13327),
        class_2945.method_12791(HydraEntity.class, class_2943.field_13327),
        class_2945.method_12791(HydraEntity.class, class_2943.field_13327));

    // -----------------------------------------------------------------------
    // Wind-up flag, synced to clients.
    // -----------------------------------------------------------------------

    private static final class_2940<Boolean> WINDING_UP =
        class_2945.method_12791(HydraEntity.class, class_2943.field_13323);

    /** Ticks the crown volley waits after the hydra's first server tick. */
    private static final int OPENING_VOLLEY_DELAY = 160;

    /** Arena centre, set on the first server tick. */
    @Nullable
    private class_2338 anchor;

    @Override
    public float method_49476() {
        // Never lower than 1.25.
        return Math.max(1.25f, super.method_49476());
    }


    public HydraEntity(class_1299<? extends HydraEntity> type, class_1937 world) {
        super(type, world);
        this.field_6194 = 100;
        this.method_5941(class_7.field_18, 0.0f);

    }

    public static class_5132.class_5133 createHydraAttributes() {
        return class_1588.method_26918()
            .method_26868(class_5134.field_23716, 120.0D)
            .method_26868(class_5134.field_23721, 10.0D)
            .method_26868(class_5134.field_23719, 0.35D)
            .method_26868(class_5134.field_23717, 28.0D)
            .method_26868(class_5134.field_23718, 0.25D)
            .method_26868(class_5134.field_23724, 3.0D);
    }

    @Override
    protected class_1259.class_1260 bossBarColor() { return class_1259.class_1260.field_5785; }

    protected void method_5959() {
        // Goals get priorities 1 to 6 in the order volley, leap rain, throw, barrage, then two
        // general goals. Targeting uses a separate selector with its own priorities.
        this.field_6201.method_6277(1, new HydraVolleyGoal(this));
        this.field_6201.method_6277(2, new HydraLeapRainGoal(this));
        this.field_6201.method_6277(3, new HydraThrowGoal(this));
        this.field_6201.method_6277(4, new HydraBarrageGoal(this));
        this.field_6201.method_6277(5, new class_1361(this, class_1657.class, 16.0F));

        this.field_6201.method_6277(6, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this, new Class[0]));
        this.field_6185.method_6277(2, new class_1400<>(
            this, class_1657.class, true));
    }
    // -----------------------------------------------------------------------
    // State.
    // -----------------------------------------------------------------------


    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Every tracked key needs a default here before it can be read or set: recoil starts at 0
        // and the wind-up flag starts false.
        for (class_2940<Integer> head : HEAD_RECOIL) builder.method_56912(head, 0);
        builder.method_56912(WINDING_UP, false);
    }

    // -----------------------------------------------------------------------
    // Synced state accessors.
    // -----------------------------------------------------------------------

    /** 1 at full recoil, easing to 0 as the tick counts down. */
    public float headRecoil(int index) {
        // Example: a counter of 9 gives 9 / 18 = 0.5. An index outside 0 to 4 throws from
        // List.get.
        return this.field_6011.method_12789(HEAD_RECOIL.get(index))
            / (float) RECOIL_TICKS;
    }

    public void markHeadThrew(int index) {
        // Sets the head's counter to RECOIL_TICKS; method_5773 then counts it down to 0 over 18
        // server ticks.
        this.field_6011.method_12778(HEAD_RECOIL.get(index), RECOIL_TICKS);

    }

    public boolean isWindingUp() { return this.field_6011.method_12789(WINDING_UP); }

    public void setWindingUp(boolean yes) { this.field_6011.method_12778(WINDING_UP, yes); }

    // -----------------------------------------------------------------------
    // Geometry.
    // -----------------------------------------------------------------------

    /** World-space launch point for the given head, at the current body yaw. */
    public class_243 fangOrigin(int headIndex) {
        // forward and right come from body yaw: at yaw 0, forward is (0,0,1) and right is (1,0,0),
        // so head 0 launches from position + (0.281, 3.29, 0.45). An index outside 0 to 4 throws.
        double[] local = HEAD_OFFSETS[headIndex];
        double yaw = Math.toRadians(this.field_6283);
        class_243 forward = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        class_243 right = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        return this.method_19538()
            .method_1019(forward.method_1021(HEAD_FORWARD))
            .method_1019(right.method_1021(local[0]))
            .method_1031(0, local[1], 0);
    }

    /** The arena centre: the anchor block, or the current position before it is set. */
    public class_243 arenaCentre() {
        // Before the first server tick sets anchor, this follows the hydra's current position
        // instead of a fixed point.
        return anchor != null ? class_243.method_24953(anchor) : this.method_19538();
    }

    // -----------------------------------------------------------------------
    // Tick.
    // -----------------------------------------------------------------------

    @Override
    public void method_5773() {
        super.method_5773();
        // The client side returns here, so anchor setup and recoil countdown run only on the
        // server and reach clients through the tracker.
        if (this.method_37908().method_8608()) return;
        if (anchor == null) {
            // Since a loaded anchor is non-null, this branch and its volley delay run only for a
            // hydra with no saved anchor, not after a reload.
            anchor = this.method_24515();
            // Hold the crown volley back for a while after spawning.
            triggerCooldown("crown_volley", OPENING_VOLLEY_DELAY);


        }
        // Recoil counters count down on the server and sync through the data tracker.
        for (class_2940<Integer> head : HEAD_RECOIL) {
            int v = this.field_6011.method_12789(head);
            // Counters stop at 0, so a head that never threw stays at rest.
            if (v > 0) this.field_6011.method_12778(head, v - 1);
        }

    }

    // -----------------------------------------------------------------------
    // Fangs.
    // -----------------------------------------------------------------------

    /** Live fangs owned by this hydra. */
    public List<HydraFangEntity>
            ownedFangs(class_3218 world) {
        // Searches a box sized 120 by 60 by 120 around the hydra, skipping removed fangs and fangs
        // owned by something else. Fangs outside that box are not returned, so
        // despawnOwnedEntities does not reach them.
        return world.method_8390(
            HydraFangEntity.class,
            class_238.method_30048(this.method_19538(), 120, 60, 120),
            f -> !f.method_31481() && f.isOwnedBy(this));
    }

    /** Quietly expires every fang this hydra still owns. */
    @Override
    protected void despawnOwnedEntities(
            class_3218 world) {
        for (HydraFangEntity fang : ownedFangs(world)) {
            fang.expireQuietly();
        }
    }

    // -----------------------------------------------------------------------
    // Arrows.
    // -----------------------------------------------------------------------

    /** Where arrows leave the bow. */
    public class_243 bowOrigin() {
        double yaw = Math.toRadians(this.field_6283);
        class_243 forward = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        class_243 right = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        // Same yaw basis as fangOrigin: 0.3 forward, 0.4 to the hydra's left (negative right) and
        // 1.62 up.
        return this.method_19538()
            .method_1019(forward.method_1021(0.3)).method_1019(right.method_1021(-0.4))
            .method_1031(0, 1.62, 0);
    }

    /**
     * Lobs an arrow from {@code origin} so that it lands at {@code landing}
     * after {@code lifeTicks}, correcting for drag and gravity.
     */
    public void lobArrow(class_243 origin, class_243 landing, int lifeTicks, double ordnance) {
        class_1667 arrow = new class_1667(this.method_37908(), this, new class_1799(class_1802.field_8107), null);
        arrow.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        class_243 delta = landing.method_1020(origin);
        // If velocity is multiplied by ARROW_DRAG every tick, n ticks cover v(1 - d^n)/(1 - d), so
        // v is delta times this factor. Example: 40 ticks gives 0.99^40 ≈ 0.669 and a factor of
        // 0.01 / 0.331 ≈ 0.030, so a 20-block gap needs vx ≈ 0.60.
        double dragCorrection = (1.0 - ARROW_DRAG) / (1.0 - Math.pow(ARROW_DRAG, lifeTicks));
        double vx = delta.field_1352 * dragCorrection;
        double vz = delta.field_1350 * dragCorrection;
        // Adds 0.5 * ARROW_GRAVITY * lifeTicks of lift to offset the fall over the flight; at 40
        // ticks that is 0.05 * 0.5 * 40 = 1.0. The gravity term is not scaled by drag.
        double vy = delta.field_1351 * dragCorrection + 0.5 * ARROW_GRAVITY * lifeTicks;
        arrow.method_18800(vx, vy, vz);
        // ordnance is added on top of the arrow's existing method_7448 value rather than replacing
        // it.
        arrow.method_7438(arrow.method_7448() + ordnance);
        arrow.field_7572 = class_1665.class_1666.field_7592;
        this.method_37908().method_8649(arrow);
    }

    /** Fires an arrow at {@code aim}, raised to compensate for the drop over its flight. */
    public class_1667 launchArrow(
            class_243 origin, class_243 aim, float speed, float divergence, double ordnance) {

        class_1667 arrow = new class_1667(
            this.method_37908(), this, new class_1799(class_1802.field_8107), null);
        arrow.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        class_243 delta = aim.method_1020(origin);
        // Flight time is estimated from horizontal distance alone at the launch speed, ignoring
        // drag. Example: 13 blocks at 2.6 gives 5 ticks and a drop of 0.5 * 0.05 * 25 = 0.625
        // added to the aim height.
        double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        // Flooring the speed at 0.1 keeps a zero or negative speed from dividing by zero.
        double flightTicks = horizontal / Math.max(0.1, speed);
        double drop = 0.5 * ARROW_GRAVITY * flightTicks * flightTicks;
        arrow.method_7485(delta.field_1352, delta.field_1351 + drop, delta.field_1350,
            speed, divergence);
        arrow.method_7438(arrow.method_7448() + ordnance);
        arrow.field_7572 = class_1665.class_1666.field_7592;
        this.method_37908().method_8649(arrow);
        return arrow;
    }


    /** Fires a single aimed arrow at the target. */
    public void shootAt(class_1309 target) {
        class_243 aim = target.method_19538().method_1031(0, target.method_17682() * 0.5, 0);
        // This single shot spreads less (2.0 against the barrage's 2.4) and adds 1.0 ordnance
        // against the barrage's 0.5, and it also plays the FIRE animation.
        launchArrow(bowOrigin(), aim, ARROW_SPEED, 2.0f, 1.0);
        playOnce(FIRE, FIRE_ANIM_TICKS);
        this.method_37908().method_8396(null, this.method_24515(),
            class_3417.field_14600, class_3419.field_15251, 1.0f, 0.9f);
    }

    // -----------------------------------------------------------------------
    // Animation routing.
    // -----------------------------------------------------------------------

    @Override
    protected @Nullable String locomotionAnimation() {
        // A staggered hydra gets no locomotion animation. Otherwise motion above 1.0e-3 (as
        // measured by method_37268) picks RUNNING, and standing still picks HOSTILE or REST
        // depending on whether it has a target.
        if (isStaggered()) return null;
        if (this.method_18798().method_37268() > 1.0e-3) return RUNNING;
        return this.method_5968() != null ? HOSTILE : REST;
    }


    // -----------------------------------------------------------------------
    // Sounds and persistence.
    // -----------------------------------------------------------------------

    protected class_3414 method_5994() {
        return class_3417.field_14639;

    }

    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15007;
    }

    protected class_3414 method_6002() {
        return class_3417.field_15146;
    }





    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The anchor is written only once it is set, packed as a long from the block position.
        if (anchor != null) nbt.method_10544("Anchor", anchor.method_10063());

    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Restoring the anchor keeps the arena centre fixed across reloads and skips the
        // first-tick setup in method_5773.
        if (nbt.method_10545("Anchor")) anchor = class_2338.method_10092(nbt.method_10537("Anchor"));

    }

    @Override
    public boolean method_5810() { return false; }
}
