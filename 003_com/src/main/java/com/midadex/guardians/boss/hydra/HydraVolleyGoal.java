/*
 * Runs the crown volley as a timed sequence driven by the tick counter. Start resets the flags,
 * clears the ring, stops navigation and puts the cooldown in place at once. Each tick then damps
 * horizontal motion and turns toward the target. At tick 14 the fangs are spawned and kept in the
 * ring list. Fifty-five ticks later a head tell and a sound play, then the ring shimmers until it
 * fires at 77. After 26 more recovery ticks, done ends the goal.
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
 * The crown volley.
 *
 * Summons a ring of fangs around the hydra, lets them circle for a while, then fires
 * every remaining fang at once at the target.
 */
public class HydraVolleyGoal extends class_1352 {

    public static final String ABILITY_ID = "crown_volley";
    /** Cooldown applied when the volley starts. */
    private static final int COOLDOWN_TICKS = 20 * 22;
    private static final int MIN_RING = 6;
    private static final int MAX_RING = 10;
    private static final double RING_RADIUS = 3.4;
    private static final double RING_HEIGHT = 2.8;
    private static final float FANG_DAMAGE = 6.0f;
    private static final int SUMMON_TICKS = 14;
    private static final float TRACK_DEGREES = 32.0f;
    private static final int RECOVER_TICKS = 26;
    private static final double MIN_RANGE = 5.0;
    private static final double MAX_RANGE = 24.0;

    private final HydraEntity hydra;
    /**
     * Only fangs spawned by this goal are kept here, and only these are shimmered and fired. The
     * list is cleared in both start and stop, so a later run never fires an earlier run's fangs.
     */
    private final List<HydraFangEntity> ring = new ArrayList<>();

    private int ticks = 0;
    private boolean summoned = false;
    private boolean fired = false;
    private boolean done = true;

    public HydraVolleyGoal(HydraEntity hydra) {
        this.hydra = hydra;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = hydra.method_5968();
        if (target == null || !target.method_5805()) return false;
        if (hydra.isStaggered()) return false;
        if (!hydra.isReady(ABILITY_ID)) return false;
        double horizontal = hydra.horizontalDistanceToTarget();
        return horizontal >= MIN_RANGE && horizontal <= MAX_RANGE;
    }

    @Override
    public boolean method_6266() {
        // The goal ends when done is set, when the hydra dies or when it is staggered; stop runs
        // in every one of these cases.
        return !done && hydra.method_5805() && !hydra.isStaggered();
    }

    @Override
    public boolean method_38846() {
        // Returning true makes the tick method run on every game tick, so all the tick counts
        // below are game ticks.
        return true;
    }

    @Override
    public void method_6269() {
        this.ticks = 0;
        this.summoned = false;
        this.fired = false;
        this.done = false;
        this.ring.clear();
        hydra.method_5942().method_6340();
        hydra.setWindingUp(true);
        // The cooldown is set here rather than when firing, so a volley cut short by a stagger
        // still costs the full 440 ticks.
        hydra.triggerCooldown(ABILITY_ID, COOLDOWN_TICKS);
        hydra.method_37908().method_8396(null, hydra.method_24515(), class_3417.field_14733,
            class_3419.field_15251, 1.6f, 0.7f);
    }

    @Override
    public void method_6270() {
        this.done = true;
        hydra.setWindingUp(false);
        hydra.releaseAnimation();
        this.ring.clear();
    }

    @Override
    public void method_6268() {
        // Off the server the tick returns before ticks is incremented, so the timeline only
        // advances server-side.
        if (!(hydra.method_37908() instanceof class_3218 world)) {
            return;
        }
        ticks++;
        hydra.method_5942().method_6340();
        // Horizontal speed is scaled by 0.4 each tick while vertical speed is left alone, so the
        // hydra nearly halts but can still fall.
        hydra.method_18799(hydra.method_18798().method_18805(0.4, 1.0, 0.4));

        class_1309 target = hydra.method_5968();
        if (target != null) hydra.trackTarget(target, TRACK_DEGREES);

        // Summoning happens once, at ticks = 14, and the windup flag is dropped at that point.
        if (!summoned && ticks >= SUMMON_TICKS) {
            summoned = true;
            hydra.setWindingUp(false);
            summonRing(world);
        }

        if (!summoned) return;

        // Counts from 0 on the summon tick. For example, ticks = 69 gives 55 for the tell, ticks =
        // 91 gives 77 for firing, and done arrives at 77 + 26 = 103, which is ticks = 117.
        int sinceSummon = ticks - SUMMON_TICKS;

        // Tell ahead of the volley: every head counts as having thrown, and a sound plays.
        if (sinceSummon == 5 * 11) {
            // Only heads 0 to 4 are marked here.
            for (int head = 0; head < 5; head++) hydra.markHeadThrew(head);
            world.method_8396(null, hydra.method_24515(), class_3417.field_14891,
                class_3419.field_15251, 1.4f, 0.6f);
        }

        // Shimmer on the ring in the lead-up to firing.
        if (sinceSummon > 5 * 11 && !fired && sinceSummon % 3 == 0) {
            // This shimmer fires on sinceSummon 57, 60, and so on up to 75. Fangs that have
            // already been removed are skipped.
            for (HydraFangEntity fang : ring) {
                if (!fang.method_31481()) {
                    world.method_14199(class_2398.field_11207, fang.method_23317(), fang.method_23318(),
                        fang.method_23321(), 2, 0.05, 0.05, 0.05, 0.0);
                }
            }
        }

        int fireAt = 77;
        if (!fired && sinceSummon >= fireAt) {
            fired = true;
            fire(world);
        }

        if (fired && sinceSummon >= fireAt + RECOVER_TICKS) {
            done = true;
        }
    }

    /** Spawns the ring of fangs around the hydra. */
    private void summonRing(class_3218 world) {
        // Drawing a bound of 10 − 6 + 1 = 5 gives 0 to 4, so the ring holds 6 to 10 fangs.
        int count = MIN_RING + hydra.method_59922().method_43048(MAX_RING - MIN_RING + 1);
        for (int slot = 0; slot < count; slot++) {
            // Each fang gets its slot index and the total count, together with the ring radius and
            // height.
            HydraFangEntity fang = new HydraFangEntity(world, hydra, slot, count,
                RING_RADIUS, RING_HEIGHT, FANG_DAMAGE);
            class_1309 target = hydra.method_5968();
            if (target != null) fang.setTargetId(target.method_5628());
            world.method_8649(fang);
            ring.add(fang);
        }
        for (int head = 0; head < 5; head++) {
            class_243 origin = hydra.fangOrigin(head);
            world.method_14199(class_2398.field_11247, origin.field_1352, origin.field_1351, origin.field_1350,
                14, 0.15, 0.15, 0.15, 0.1);
        }
        world.method_8396(null, hydra.method_24515(), class_3417.field_47195,
            class_3419.field_15251, 1.3f, 0.7f);
    }

    /** Fires every remaining fang at the target's middle, or ten blocks ahead of the hydra without one. */
    private void fire(class_3218 world) {
        class_1309 target = hydra.method_5968();
        // The aim point is the target's feet raised by half its height. Without a target, it is 10
        // blocks along the hydra's rotation vector from its position.
        class_243 aim = (target != null)
            ? target.method_19538().method_1031(0.0, target.method_17682() * 0.5, 0.0)
            : hydra.method_19538().method_1019(hydra.method_5828(1.0f).method_1021(10.0));
        for (HydraFangEntity fang : ring) {
            // The ring list is never pruned, so removed fangs stay in it and have to be skipped
            // here.
            if (fang.method_31481()) continue;
            fang.fireAt(aim);
        }
        world.method_8396(null, hydra.method_24515(), class_3417.field_14545,
            class_3419.field_15251, 1.5f, 0.8f);
    }
}
