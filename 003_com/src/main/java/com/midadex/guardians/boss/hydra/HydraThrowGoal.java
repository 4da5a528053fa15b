package com.midadex.guardians.boss.hydra;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * The fang throw ability: after a short windup the hydra releases a volley of fangs.
 *
 * Which layout fires is chosen by {@link FangPattern}, gated on how many of the hydra's
 * fangs are currently alive and on each pattern's cooldown.
 */
public class HydraThrowGoal extends class_1352 {

    /**
     * This id is also the cooldown key. release() sets that cooldown from the chosen pattern, so
     * how often throws happen depends on which pattern fired last.
     */
    public static final String ABILITY_ID = "fang_throw";
    /** Windup before release. */
    private static final int WINDUP_TICKS = 22;
    /** Spread patterns are only offered while at most this many of our fangs are out. */
    private static final int BUSY_THRESHOLD = 2;
    /** Hard population cap across all heads. */
    private static final int MAX_ACTIVE_FANGS = 5;
    private static final double MIN_RANGE = 4.0;
    private static final double MAX_RANGE = 26.0;
    private static final float FANG_DAMAGE = 5.0f;
    private static final float TRACK_DEGREES = 32.0f;

    private final HydraEntity hydra;

    private FangPattern pattern = FangPattern.HOOK;
    private int ticks = 0;
    private boolean released = false;
    /**
     * Starts true so the goal counts as idle until its first start. It is set back to true once
     * windup plus recovery has passed.
     */
    private boolean done = true;

    public HydraThrowGoal(HydraEntity hydra) {
        this.hydra = hydra;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = hydra.method_5968();
        if (target == null || !target.method_5805()) return false;
        if (hydra.isStaggered()) return false;
        if (!hydra.isReady(ABILITY_ID)) return false;
        if (!(hydra.method_37908() instanceof class_3218 world)) return false;
        // This cap is checked only here. A throw that starts at 4 fangs can still release a
        // pattern that adds several more.
        if (hydra.ownedFangs(world).size() >= MAX_ACTIVE_FANGS) return false;
        double horizontal = hydra.horizontalDistanceToTarget();
        // Both bounds are inclusive, so exactly 4.0 and 26.0 blocks still qualify.
        return horizontal >= MIN_RANGE && horizontal <= MAX_RANGE;
    }

    @Override
    public boolean method_6266() {
        return !done && hydra.method_5805() && !hydra.isStaggered();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        this.ticks = 0;
        this.released = false;
        this.done = false;
        // The pattern is chosen once at start, so the recovery length used by the tick stays fixed
        // for the whole run.
        this.pattern = choosePattern();
        hydra.method_5942().method_6340();
        hydra.setWindingUp(true);
        hydra.method_37908().method_8396(null, hydra.method_24515(), class_3417.field_14733,
            class_3419.field_15251, 0.8f, 1.5f);
    }

    @Override
    public void method_6270() {
        this.done = true;
        hydra.setWindingUp(false);
        hydra.releaseAnimation();
    }

    /** Picks a random pattern among those off cooldown; falls back to {@link FangPattern#HOOK}. */
    private FangPattern choosePattern() {
        if (!(hydra.method_37908() instanceof class_3218 world)) return FangPattern.HOOK;
        int active = hydra.ownedFangs(world).size();
        List<FangPattern> candidates = new ArrayList<>();
        // Wide/Twin/Crossing are "spread" throws. Gate them on low activity.
        if (active <= BUSY_THRESHOLD) {
            if (hydra.isReady("pattern_wide")) candidates.add(FangPattern.WIDE);
            if (hydra.isReady("pattern_twin")) candidates.add(FangPattern.TWIN);
            if (hydra.isReady("pattern_crossing")) candidates.add(FangPattern.CROSSING);
        }
        // Anchor needs a target.
        if (hydra.isReady("pattern_anchor") && hydra.method_5968() != null) candidates.add(FangPattern.ANCHOR);
        // HOOK is never added as a candidate. It fires only when nothing else is ready, and no
        // per-pattern cooldown gates it.
        if (candidates.isEmpty()) return FangPattern.HOOK;
        return candidates.get(hydra.method_59922().method_43048(candidates.size()));
    }

    @Override
    public void method_6268() {
        if (!(hydra.method_37908() instanceof class_3218 world)) {
            return;
        }
        ticks++;
        hydra.method_5942().method_6340();
        // Halves horizontal speed every tick but keeps vertical speed, so the hydra slides to a
        // stop and can still fall.
        hydra.method_18799(hydra.method_18798().method_18805(0.5, 1.0, 0.5));

        class_1309 target = hydra.method_5968();
        // Tracking stops once the throw is released, so the facing stays put during recovery.
        if (target != null && !released) hydra.trackTarget(target, TRACK_DEGREES);

        // Coil tell pulse during the windup.
        if (!released && ticks < WINDUP_TICKS && ticks % 3 == 0) {
            spawnCoilTell(world);
        }

        // The released flag makes this run once, even though ticks keeps counting through
        // recovery.
        if (!released && ticks >= WINDUP_TICKS) {
            released = true;
            hydra.setWindingUp(false);
            release(world);
        }

        // Example: with 10 recovery ticks, done is set at tick 32.
        if (ticks >= WINDUP_TICKS + pattern.recoveryTicks()) {
            done = true;
        }
    }

    private void spawnCoilTell(class_3218 world) {
        for (int head = 0; head < HydraEntity.HEAD_COUNT; head++) {
            class_243 origin = hydra.fangOrigin(head);
            world.method_14199(class_2398.field_11202, origin.field_1352, origin.field_1351, origin.field_1350,
                1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /** Builds the pattern's fangs and releases them. */
    private void release(class_3218 world) {
        int centreHead = HydraEntity.HEAD_CENTRE;
        class_1309 target = hydra.method_5968();
        // The 180-degree limit lets the hydra turn fully onto the target at release, unlike the
        // 32-degree limit used during windup.
        if (target != null) hydra.trackTarget(target, 180.0f);

        // Patterns are built around head 4's origin. rebase() then moves each throw onto its own
        // head.
        FangPattern.Context ctx = FangPattern.contextFor(hydra, centreHead);
        for (FangPattern.Throw t : pattern.build(ctx)) {
            // The builder works from the centre head's origin; shift each path onto its own head's origin.
            FangPattern.Context headCtx = FangPattern.contextFor(hydra, t.headIndex());
            com.midadex.guardians.boss.hydra.OrbitPath path = rebase(t.path(), headCtx.origin());
            HydraFangEntity fang = new HydraFangEntity(world, hydra, path,
                t.headIndex(), t.lifeTicks(), FANG_DAMAGE);
            if (target != null) fang.setTargetId(target.method_5628());
            world.method_8649(fang);
            hydra.markHeadThrew(t.headIndex());
            world.method_14199(class_2398.field_11247, headCtx.origin().field_1352, headCtx.origin().field_1351,
                headCtx.origin().field_1350, 8, 0.1, 0.1, 0.1, 0.05);
        }

        hydra.triggerCooldown(ABILITY_ID, pattern.cooldownTicks());
        // The per-pattern key is "pattern_" plus the lower-cased enum name, so enum names must
        // match the keys read in choosePattern. A pattern is locked out twice as long as the
        // ability.
        hydra.triggerCooldown("pattern_" + pattern.name().toLowerCase(Locale.ROOT), pattern.cooldownTicks() * 2);
        world.method_8396(null, hydra.method_24515(), class_3417.field_47195,
            class_3419.field_15251, 1.1f, 0.9f);
    }

    /** Shifts a path horizontally so it starts at {@code origin}, and sets its base height to the origin's Y. */
    private com.midadex.guardians.boss.hydra.OrbitPath rebase(
        com.midadex.guardians.boss.hydra.OrbitPath path, class_243 origin
    ) {
        // At tick 0 the climb and bob terms are zero. Shifting the centre by the horizontal gap
        // and setting baseY to the origin's Y therefore makes positionAt(0) land exactly on
        // origin.
        class_243 start = path.positionAt(0.0);
        class_243 delta = origin.method_1020(start);
        return new com.midadex.guardians.boss.hydra.OrbitPath(
            path.centre().method_1031(delta.field_1352, 0.0, delta.field_1350),
            path.radius(), path.radiusPerTick(), path.angularSpeed(), path.startAngle(),
            origin.field_1351, path.climbPerTick(), path.bobAmplitude(), path.bobPeriod()
        );
    }
}
