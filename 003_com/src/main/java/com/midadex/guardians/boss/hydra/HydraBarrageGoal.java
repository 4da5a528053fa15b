/*
 * Runs a ranged cycle through three phases kept in phase and phaseTicks. SKITTER moves the hydra
 * along skitterDir, SETTLE waits SETTLE_TICKS, and FIRING shoots a rolled number of arrows every
 * SHOT_INTERVAL ticks; then beginSkitter picks a fresh strafe and the cycle repeats. method_6268
 * bumps phaseTicks once per call before dispatching, and every phase change resets it to 0, so
 * each phase sees 1 on its first tick. The goal holds only while a live target is within MAX_RANGE
 * and the hydra is not staggered.
 */
package com.midadex.guardians.boss.hydra;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Keeps the target at range: strafes sideways, plants briefly, then fires a
 * short burst of arrows before strafing again.
 */
public class HydraBarrageGoal extends class_1352 {
    /** Arrows per barrage, rolled each round. */
    private static final int BARRAGE_MIN = 3;
    private static final int BARRAGE_MAX = 5;
    private static final int SHOT_INTERVAL = 4;

    /** Sideways skitter per strafe, in ticks, and its ground speed. */
    private static final int SKITTER_TICKS = 18;
    private static final double SKITTER_SPEED = 0.28;
    /** Ticks spent planted before firing. */
    private static final int SETTLE_TICKS = 6;

    /** Range the strafe eases toward; closer than TOO_CLOSE it backs off, beyond TOO_FAR it closes in. */
    private static final double PREFERRED_RANGE = 11.0;
    private static final double TOO_CLOSE = 6.5;
    private static final double TOO_FAR = 20.0;

    /** The goal only runs while the target is within this horizontal distance. */
    private static final double MAX_RANGE = 26.0;

    private static final float ARROW_DIVERGENCE = 2.4f;
    private static final float TRACK_DEGREES = 32.0f;

    private final HydraEntity hydra;

    public HydraBarrageGoal(HydraEntity hydra) {
        this.hydra = hydra;
        // Claims two control flags so that other goals needing either flag cannot run alongside
        // this one.
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = hydra.method_5968();
        if (target == null || !target.method_5805() || hydra.isStaggered()) return false;
        return hydra.horizontalDistanceToTarget() <= MAX_RANGE;
    }

    @Override
    public boolean method_6266() { return method_6264(); }

    @Override
    public boolean method_38846() { return true; }

    private enum Phase { SKITTER, SETTLE, FIRING }

    private Phase phase = Phase.SKITTER;
    private int phaseTicks = 0;
    private int shotsLeft = 0;
    /** The strafe direction, held across the whole skitter. */
    private class_243 skitterDir = class_243.field_1353;

    @Override
    public void method_6269() {
        beginSkitter();
    }

    @Override
    public void method_6270() {
        // Clears the hydra's navigation and animation loop on exit, so the strafe or shooting loop
        // does not keep playing after the goal ends.
        hydra.method_5942().method_6340();
        hydra.releaseAnimation();
    }

    @Override
    public void method_6268() {
        if (!(hydra.method_37908() instanceof class_3218 world)) return;
        class_1309 target = hydra.method_5968();
        if (target == null) return;
        phaseTicks++;
        hydra.trackTarget(target, TRACK_DEGREES);
        // The navigation is cleared every tick because movement here comes from setting velocity
        // directly, not from pathing.
        hydra.method_5942().method_6340();

        switch (phase) {
            case SKITTER -> tickSkitter(world);
            case SETTLE -> {
                // SETTLE only counts: it hands over on its sixth tick, because phaseTicks restarts
                // from 0 when SKITTER ends.
                if (phaseTicks >= SETTLE_TICKS) beginBarrage();
            }
            case FIRING -> tickFiring(world, target);
        }
    }

    private void beginSkitter() {
        this.phase = Phase.SKITTER;
        this.phaseTicks = 0;
        class_1309 target = hydra.method_5968();
        if (target == null) {
            skitterDir = class_243.field_1353;
            return;
        }
        // Builds the flat unit vector pointing from target to hydra. A hydra standing on the
        // target's column falls back to +Z, which avoids normalising a zero vector.
        class_243 away = hydra.method_19538().method_1020(target.method_19538());
        class_243 flat = new class_243(away.field_1352, 0, away.field_1350);
        if (flat.method_1027() < 1.0e-4) flat = new class_243(0, 0, 1);
        class_243 out = flat.method_1029();
        // strafe is out turned a quarter turn about the vertical axis, so it is perpendicular to
        // the line to the target; a coin flip picks which side.
        class_243 strafe = new class_243(-out.field_1350, 0, out.field_1352);
        if (hydra.method_59922().method_43056()) strafe = strafe.method_1021(-1);

        // Hold the arc: ease toward PREFERRED_RANGE rather than always fleeing.
        double range = hydra.horizontalDistanceToTarget();
        // Worked values: range 5 gives radial 1.0 (straight out), range 24 gives -1.0 (straight
        // in), range 8.8 gives (11 - 8.8) / 11 * 0.5 = 0.1 and range 16.5 gives -0.25. With out
        // (1,0,0), strafe is (0,0,1), and radial 1.0 makes skitterDir about (0.71,0,0.71).
        double radial = range < TOO_CLOSE ? 1.0
            : range > TOO_FAR ? -1.0
            : (PREFERRED_RANGE - range) / PREFERRED_RANGE * 0.5;
        skitterDir = strafe.method_1021(1.0).method_1019(out.method_1021(radial)).method_1029();
    }

    private void tickSkitter(class_3218 world) {
        hydra.holdLoop(HydraEntity.STRAFE);
        // Vertical velocity is kept, so only the horizontal motion is replaced with skitterDir at
        // SKITTER_SPEED each tick.
        hydra.method_18800(skitterDir.field_1352 * SKITTER_SPEED,
            hydra.method_18798().field_1351, skitterDir.field_1350 * SKITTER_SPEED);
        hydra.field_6037 = true;
        if (phaseTicks % 2 == 0) {
            world.method_14199(class_2398.field_11202,
                hydra.method_23317(), hydra.method_23318() + 0.1, hydra.method_23321(),
                2, 0.2, 0.02, 0.2, 0);
        }
        // The skitter also ends early whenever field_5976 is set. Leaving it keeps only 20% of
        // horizontal speed, so the hydra stops quickly for SETTLE.
        if (phaseTicks >= SKITTER_TICKS || hydra.field_5976) {
            this.phase = Phase.SETTLE;
            this.phaseTicks = 0;
            hydra.method_18799(hydra.method_18798().method_18805(0.2, 1.0, 0.2));
        }
    }

    private void beginBarrage() {
        this.phase = Phase.FIRING;
        this.phaseTicks = 0;
        // The roll's bound is BARRAGE_MAX - BARRAGE_MIN + 1 = 3, which is added to BARRAGE_MIN to
        // set the round's arrow count.
        this.shotsLeft = BARRAGE_MIN + hydra.method_59922()
            .method_43048(BARRAGE_MAX - BARRAGE_MIN + 1);
    }

    private void tickFiring(class_3218 world, class_1309 target) {
        hydra.holdLoop(HydraEntity.STRAFE_SHOOT);
        // Horizontal speed decays to 60% each firing tick, so any leftover skitter motion dies out
        // while shooting.
        hydra.method_18799(hydra.method_18798().method_18805(0.6, 1.0, 0.6));
        // phaseTicks is already 1 on the first firing tick, so shots land on ticks 4, 8, 12 and so
        // on. A three-arrow round fires on ticks 4, 8 and 12 and returns to SKITTER on tick 12.
        if (phaseTicks % SHOT_INTERVAL == 0 && shotsLeft > 0) {
            shotsLeft--;
            hydra.trackTarget(target, 180); // face the target fully for each shot
            // Aims at the target's mid-height; launchArrow then raises the aim for drop.
            class_243 aim = target.method_19538().method_1031(0, target.method_17682() * 0.5, 0);
            hydra.launchArrow(hydra.bowOrigin(), aim, HydraEntity.ARROW_SPEED,
                ARROW_DIVERGENCE, 0.5);
            world.method_8396(null, hydra.method_24515(),
                class_3417.field_14600,
                class_3419.field_15251, 0.9f,
                1.1f + hydra.method_59922().method_43057() * 0.2f);
        }
        if (shotsLeft <= 0 && phaseTicks >= SHOT_INTERVAL) {
            // Get off the line: back into a strafe.
            beginSkitter();
        }
    }
}
