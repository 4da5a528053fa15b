/*
 * Runs a hydra attack as a phase machine stepped once per tick: CROUCH, then AIRBORNE, then
 * RAINING, then RECOVER, with enter resetting phaseTicks at each change. At the end of the crouch
 * it scatters impact points around the target and launches the hydra away from it. While airborne
 * and raining those points are marked with particles, and during raining one lobbed arrow goes to
 * each point in order, with arrowsLeft counting down through impacts. The goal runs until recovery
 * sets done, or the hydra dies or is staggered; stopping clears the points and releases the
 * animation.
 */
package com.midadex.guardians.boss.hydra;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Hydra leap rain: crouch, leap back away from the target, then lob a rain of arrows onto
 * marked impact points scattered around where the target stood.
 */
public class HydraLeapRainGoal extends class_1352 {

    public static final String ABILITY_ID = "leap_rain";

    private static final int COOLDOWN_TICKS = 300;
    /** Ticks crouched on the ground before the leap. */
    private static final int CROUCH_TICKS = 13;
    /** Ticks airborne before the rain starts. */
    private static final int AIRBORNE_TICKS = 12;
    /** Ticks after the rain before the goal ends. */
    private static final int RECOVER_TICKS = 22;
    private static final double LEAP_BACK = 0.92;
    private static final double LEAP_UP = 0.62;
    /** Number of lobbed arrows, picked per cast between these bounds. */
    private static final int ARROW_MIN = 10;
    private static final int ARROW_MAX = 16;
    /** Max horizontal distance the impact points scatter from the target. */
    private static final double SCATTER = 3.1;
    /** Minimum length of the raining phase in ticks. */
    private static final int RAIN_TICKS = 16;
    /** Flight time of each lob in ticks. */
    private static final int LOB_FLIGHT_TICKS = 34;
    /** Damage bonus passed to each lobbed arrow. */
    private static final double ARROW_DAMAGE_BONUS = 1.5;
    private static final double MAX_TRIGGER_RANGE = 9.0;
    private static final float TRACK_DEGREES = 32f;

    private enum Phase {CROUCH, AIRBORNE, RAINING, RECOVER}

    private final HydraEntity hydra;
    private final List<class_243> impacts = new ArrayList<>();
    private Phase phase = Phase.CROUCH;
    private int phaseTicks = 0;
    private int arrowsLeft = 0;
    /**
     * Starts true so the continue check fails until start clears it; setting it again after
     * recovery is how the tick loop ends the goal.
     */
    private boolean done = true;

    public HydraLeapRainGoal(HydraEntity hydra) {
        this.hydra = hydra;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                class_1352.class_4134.field_18407));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = hydra.method_5968();
        if (target == null || !target.method_5805()
                || hydra.isStaggered() || !hydra.isReady(ABILITY_ID)) {
            return false;
        }
        // A hydra already in the air cannot start the leap.
        if (!hydra.method_24828()) {
            return false; // only leap from the ground
        }
        return hydra.horizontalDistanceToTarget() <= MAX_TRIGGER_RANGE;
    }

    @Override
    public boolean method_6266() {
        return !done && hydra.method_5805() && !hydra.isStaggered();
    }

    @Override
    public boolean method_38846() {
        // Returning true lets the goal tick on every game tick, which keeps the phase counts in
        // real ticks.
        return true;
    }

    @Override
    public void method_6269() {
        phase = Phase.CROUCH;
        phaseTicks = 0;
        done = false;
        impacts.clear();
        hydra.method_5942().method_6340();
        // The cooldown is spent at start, so a cast cut short by a stagger still uses it.
        hydra.triggerCooldown(ABILITY_ID, COOLDOWN_TICKS);
        hydra.setWindingUp(true);
        hydra.method_37908().method_8396(null, hydra.method_24515(),
                class_3417.field_14733, class_3419.field_15251, 1.1f, 1.4f);
    }

    @Override
    public void method_6270() {
        done = true;
        hydra.setWindingUp(false);
        hydra.releaseAnimation();
        impacts.clear();
    }

    @Override
    public void method_6268() {
        // Phases advance only on the server; on a client tick nothing changes.
        if (!(hydra.method_37908() instanceof class_3218 level)) {
            return;
        }
        // The counter rises before the phase handler runs, so a phase's first tick sees 1 and the
        // crouch leaps on its 13th tick.
        phaseTicks++;
        class_1309 target = hydra.method_5968();
        if (target != null) {
            hydra.trackTarget(target, TRACK_DEGREES);
        }
        switch (phase) {
            case CROUCH -> tickCrouch(level, target);
            case AIRBORNE -> tickAirborne(level);
            case RAINING -> tickRaining(level);
            case RECOVER -> {
                if (phaseTicks >= RECOVER_TICKS) {
                    done = true;
                }
            }
        }
    }

    private void tickCrouch(class_3218 level, class_1309 target) {
        hydra.holdLoop("anim.hydra.aim_up");
        hydra.method_5942().method_6340();
        // Halves horizontal speed each crouched tick while leaving vertical speed alone, so the
        // hydra settles in place before the jump.
        hydra.method_18799(hydra.method_18798().method_18805(0.5, 1.0, 0.5));
        level.method_14199(class_2398.field_11202,
                hydra.method_23317(), hydra.method_23318() + 0.1, hydra.method_23321(), 3, 0.3, 0.02, 0.3, 0);
        if (phaseTicks < CROUCH_TICKS) {
            return;
        }
        // Impacts are centred on where the target stands at this moment, or on the hydra when
        // there is no target, and must be placed before the leap moves anything.
        markImpacts(target);
        leap(target);
        hydra.setWindingUp(false);
        enter(Phase.AIRBORNE);
    }

    private void markImpacts(class_1309 target) {
        class_243 centre = target != null ? target.method_19538() : hydra.method_19538();
        // nextInt(7) gives 0 to 6, so a cast throws between 10 and 16 arrows inclusive.
        int count = ARROW_MIN + hydra.method_59922().method_43048(ARROW_MAX - ARROW_MIN + 1);
        arrowsLeft = count;
        for (int i = 0; i < count; i++) {
            double angle = i * 2.399963; // golden angle: even scatter over the disc
            // The square root spreads points evenly by area. With 10 points, point 0 lands about
            // 0.69 out and point 9 about 3.02 out, all within SCATTER.
            double radius = SCATTER * Math.sqrt((i + 0.5) / count);
            impacts.add(centre.method_1031(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
        }
    }

    private void leap(class_1309 target) {
        // Points from the target toward the hydra; with no target it uses the reverse of the
        // hydra's rotation vector.
        class_243 away = target != null
                ? hydra.method_19538().method_1020(target.method_19538())
                : hydra.method_5828(1.0F).method_22882();
        class_243 flat = new class_243(away.field_1352, 0, away.field_1350);
        // A target directly above or below leaves no horizontal part, so the leap falls back to
        // +Z.
        flat = flat.method_1027() < 0.0001 ? new class_243(0, 0, 1) : flat.method_1029();
        hydra.method_18800(flat.field_1352 * LEAP_BACK, LEAP_UP, flat.field_1350 * LEAP_BACK);
        // Marks the velocity as changed so the new velocity is sent to the client.
        hydra.field_6037 = true;
        hydra.method_37908().method_8396(null, hydra.method_24515(),
                class_3417.field_47196, class_3419.field_15251, 1.2f, 0.9f);
    }

    private void tickAirborne(class_3218 level) {
        hydra.holdLoop("anim.hydra.aim_up");
        showImpactMarkers(level);
        if (phaseTicks >= AIRBORNE_TICKS) {
            enter(Phase.RAINING);
            hydra.playOnce("anim.hydra.rain_shot", 22);
        }
    }

    private void tickRaining(class_3218 level) {
        showImpactMarkers(level);
        // Spread the lobs over about half the raining phase, one per marked impact point.
        int perTick = Math.max(1, impacts.size() / Math.max(1, (RAIN_TICKS / 2)));
        for (int i = 0; i < perTick && arrowsLeft > 0; i++) {
            // Index size minus arrowsLeft walks impacts from the first point to the last.
            class_243 landing = impacts.get(impacts.size() - arrowsLeft);
            arrowsLeft--;
            hydra.lobArrow(hydra.bowOrigin(), landing, LOB_FLIGHT_TICKS, ARROW_DAMAGE_BONUS);
        }
        if (phaseTicks % 4 == 0) {
            level.method_8396(null, hydra.method_24515(),
                    class_3417.field_14600, class_3419.field_15251, 0.8f, 1.3f);
        }
        // Both conditions must hold: a short volley still waits out the 16-tick minimum.
        if (arrowsLeft <= 0 && phaseTicks >= RAIN_TICKS) {
            enter(Phase.RECOVER);
        }
    }

    private void showImpactMarkers(class_3218 level) {
        // Markers show only on even phase ticks, which halves the particle count.
        if (phaseTicks % 2 != 0) {
            return;
        }
        for (class_243 impact : impacts) {
            level.method_14199(class_2398.field_11202,
                    impact.field_1352, impact.field_1351 + 0.15, impact.field_1350, 2, 0.25, 0.02, 0.25, 0);
        }
    }

    private void enter(Phase next) {
        this.phase = next;
        this.phaseTicks = 0;
    }
}
