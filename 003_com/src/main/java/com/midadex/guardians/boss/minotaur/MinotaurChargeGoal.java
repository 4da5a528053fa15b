/*
 * Runs a charge attack as a phase machine: each tick bumps phaseTicks and dispatches to the
 * WINDUP, RUN or RECOVER handler, and the goal keeps running until phase reaches DONE, the boss
 * dies or it is staggered. WINDUP plants the boss while it tracks the target, then fixes a
 * horizontal heading. RUN drives the boss along that heading, bends it slightly toward the target,
 * and checks arc crossings, pylon contact, a body hit, a wall stall and the timeout in that order.
 * Endings pass through finish, which damps momentum, may start the cooldown and resets phaseTicks,
 * while subclasses reshape timings through the protected tunables and reuse all tick logic.
 */
package com.midadex.guardians.boss.minotaur;

import com.midadex.guardians.boss.BossDamage;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Gore Charge.
 *
 * <p>After a windup the Minotaur charges along a locked heading that curves slightly toward its
 * target. Crossing a live pylon arc electrifies the charge, which raises the hit's damage and
 * knockback and slows struck targets. Running into one of its own pylons overloads it and
 * staggers the Minotaur, and so does stalling against a wall. A run that hits nothing ends in a
 * short recovery.</p>
 *
 * <p>A {@link MinotaurFrenzyGoal} variant overrides the tunables: shorter windup, less steering,
 * and no cooldown trigger.</p>
 */
public class MinotaurChargeGoal extends class_1352 {
    public static final String ABILITY_ID = "gore_charge";
    private static final int COOLDOWN_TICKS = 200;

    private static final int WINDUP_TICKS = 26;
    private static final int MAX_RUN_TICKS = 40;
    private static final int RECOVER_TICKS = 18;
    private static final int STAGGER_TICKS = 60;
    private static final float STAGGER_VULNERABILITY = 1.75f;

    private static final double CHARGE_SPEED = 0.85;
    private static final double STEER_FACTOR = 0.04;     // how hard the heading curves toward target
    private static final double MIN_RANGE = 6.0;

    private static final double HIT_RANGE = 3.6;
    private static final float HIT_HALF_ANGLE = 55f;
    private static final float DAMAGE_COEFF = 1.4f;
    private static final float ELECTRIFIED_MULT = 1.6f;

    private static final float GORE_DISCHARGE_DAMAGE = 7f;

    private static final int COMMIT_TICKS = 5;      // target tracking stops this many ticks before the windup ends
    /**
     * Horizontal distance per tick under which a blocked run counts as stalled; it is compared
     * with the measured step, not with the commanded speed.
     */
    private static final double WALL_STOP_STEP = 0.15;

    private enum Phase { WINDUP, RUN, RECOVER, DONE }

    protected final MinotaurEntity boss;
    private Phase phase = Phase.DONE;
    private int phaseTicks = 0;
    /**
     * Horizontal run direction kept at unit length: fixed when the windup ends, then only bent by
     * steering, with y always 0.
     */
    private class_243 heading = class_243.field_1353;
    /**
     * Position at the previous run tick, or at start throughout the windup; it is the tail of the
     * segment tested against arcs and the base of the stall step.
     */
    private class_243 lastPos = class_243.field_1353;
    private boolean hitSomething = false;

    public MinotaurChargeGoal(MinotaurEntity boss) {
        this.boss = boss;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                class_1352.class_4134.field_18407));
    }

    // --- Tunables (overridden by the Frenzy variant) --------------------------------------

    protected int windupTicks() { return WINDUP_TICKS; }
    protected int maxRunTicks() { return MAX_RUN_TICKS; }
    protected int recoverTicks() { return RECOVER_TICKS; }
    protected double steerFactor() { return STEER_FACTOR; }
    protected double chargeSpeed() { return CHARGE_SPEED; }
    protected double minRange() { return MIN_RANGE; }
    protected String windupAnim() { return MinotaurEntity.CHARGE_WINDUP; }
    protected boolean triggersCooldown() { return true; }

    // --- Goal -----------------------------------------------------------------------------

    @Override
    public boolean method_6264() {
        // Needs a living target, an unstaggered boss, a ready gore_charge cooldown and at least
        // minRange of horizontal gap before method_6057 on the target is consulted.
        class_1309 target = boss.method_5968();
        if (target == null || !target.method_5805()) return false;
        if (boss.isStaggered()) return false;
        if (!boss.isReady(ABILITY_ID)) return false;
        double dist = boss.horizontalDistanceToTarget();
        return dist >= minRange() && boss.method_6057(target);
    }

    @Override
    public boolean method_6266() {
        // Any stagger, including the one crashStagger applies, ends the goal even before phase
        // reaches DONE.
        return phase != Phase.DONE && boss.method_5805() && !boss.isStaggered();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        phase = Phase.WINDUP;
        phaseTicks = 0;
        // Per-charge state resets here; taking lastPos now lets the first run tick measure from
        // where the windup stood, and clearing electrified keeps an earlier charge from powering
        // this one.
        hitSomething = false;
        lastPos = boss.method_19538();
        boss.method_5942().method_6340();
        boss.setElectrified(false);
        boss.playOnce(windupAnim(), windupTicks());
        boss.method_37908().method_8396(null, boss.method_24515(), class_3417.field_14733,
                class_3419.field_15251, 1.2f, 0.6f);
    }

    @Override
    public void method_6270() {
        phase = Phase.DONE;
        boss.releaseAnimation();
        boss.method_18799(boss.method_18798().method_18805(0.2, 1.0, 0.2));
    }

    @Override
    public void method_6268() {
        // Outside a class_3218 nothing runs and phaseTicks does not advance; because the increment
        // comes first, the first handled tick of each phase sees phaseTicks 1.
        if (!(boss.method_37908() instanceof class_3218 world)) return;
        phaseTicks++;
        switch (phase) {
            case WINDUP -> tickWindup(world);
            case RUN -> tickRun(world);
            case RECOVER -> tickRecover();
            default -> {
            }
        }
    }

    private void tickWindup(class_3218 world) {
        // Plant and telegraph: hoofs scrape; the heading locks when the windup ends.
        boss.method_5942().method_6340();
        // Horizontal velocity is zeroed on every windup tick, while the vertical part is kept.
        boss.method_18800(0, boss.method_18798().field_1351, 0);
        class_1309 target = boss.method_5968();
        // With 26 windup ticks and COMMIT_TICKS 5, the boss turns its head toward the target on
        // ticks 1 to 20 and stops tracking for the last ticks before the lock.
        if (target != null && phaseTicks < windupTicks() - COMMIT_TICKS) {
            boss.method_5988().method_6226(target, 30f, 30f);
        }
        class_243 scrape = BossDamage.horizontalFacing(boss).method_1021(-0.8);
        world.method_14199(class_2398.field_11251, boss.method_23317() + scrape.field_1352,
                boss.method_23318() + 0.1, boss.method_23321() + scrape.field_1350, 2, 0.2, 0.02, 0.2, 0.01);

        if (phaseTicks >= windupTicks()) {
            class_1309 locked = boss.method_5968();
            heading = locked != null
                    ? new class_243(locked.method_23317() - boss.method_23317(), 0,
                    locked.method_23321() - boss.method_23321())
                    : BossDamage.horizontalFacing(boss);
            // A target standing on the boss's x and z gives a near-zero offset, so the heading
            // falls back to +z.
            heading = heading.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : heading.method_1029();
            enterPhase(Phase.RUN);
            world.method_8396(null, boss.method_24515(), class_3417.field_14929,
                    class_3419.field_15251, 1.4f, 0.7f);
        }
    }

    private void tickRun(class_3218 world) {
        boss.holdLoop(MinotaurEntity.CHARGE_RUN);
        boss.method_5942().method_6340();
        class_1309 target = boss.method_5968();
        // Steering blends the heading with the direction to the target, weighted by steerFactor,
        // then renormalizes. Example: heading (1,0,0), target due +z and factor 0.04 give
        // (0.96,0,0.04) before normalizing, a turn of about 2.4 degrees per tick; the frenzy
        // pass's 0.015 turns about 0.9 degrees. A factor of 0 skips steering.
        if (target != null && steerFactor() > 0) {
            class_243 toward = new class_243(target.method_23317() - boss.method_23317(), 0,
                    target.method_23321() - boss.method_23321());
            if (toward.method_1027() > 1.0E-4) {
                heading = heading.method_1021(1.0 - steerFactor())
                        .method_1019(toward.method_1029().method_1021(steerFactor()))
                        .method_1029();
            }
        }
        boss.method_18800(heading.field_1352 * chargeSpeed(), boss.method_18798().field_1351,
                heading.field_1350 * chargeSpeed());
        boss.field_6037 = true;
        boss.faceHeading(heading.field_1352, heading.field_1350);

        class_243 pos = boss.method_19538();
        // Actual horizontal movement since the previous run tick, which is what tells a wall stall
        // from a normal stride.
        double stepped = Math.hypot(pos.field_1352 - lastPos.field_1352, pos.field_1350 - lastPos.field_1350);
        world.method_14199(class_2398.field_17430, boss.method_23317(), boss.method_23318() + 0.1,
                boss.method_23321(), 2, 0.3, 0.02, 0.3, 0.0);

        // One pylon lookup serves both checks, and arcs are tested before the gore and body checks
        // so an arc crossed this tick already powers a hit on the same tick.
        List<MinotaurPylonEntity> pylons = PylonPlacement.ownedPylons(world, boss);
        // Passing through a live arc electrifies the charge.
        if (!boss.isElectrified() && crossesLiveArc(world, pylons, lastPos, pos)) {
            electrify(world);
        }
        lastPos = pos;

        // Gore: running into an owned pylon overloads it.
        if (gorePylon(world, pylons)) {
            return;
        }

        // Body strike.
        if (impact(world)) {
            return;
        }

        // Wall slam: the charge stalls and the Minotaur staggers.
        if (boss.field_5976 && phaseTicks > 3 && stepped < WALL_STOP_STEP) {
            world.method_8396(null, boss.method_24515(), class_3417.field_14822,
                    class_3419.field_15251, 1.0f, 0.8f);
            crashStagger(world);
            return;
        }

        // A run that times out still goes through finish, so the cooldown starts even without a
        // hit.
        if (phaseTicks >= maxRunTicks()) {
            finish(Phase.RECOVER);
        }
    }

    private void tickRecover() {
        boss.releaseAnimation();
        // Recovery keeps 60% of horizontal velocity each tick, on top of the 30% cut finish
        // already made.
        boss.method_18799(boss.method_18798().method_18805(0.6, 1.0, 0.6));
        if (phaseTicks >= recoverTicks()) {
            phase = Phase.DONE;
        }
    }

    // --- Effects --------------------------------------------------------------------------

    private boolean gorePylon(class_3218 world, List<MinotaurPylonEntity> pylons) {
        // Reach is half the boss width plus 1.1, compared on squared horizontal distance: a width
        // of 2.0 gives reach 2.1, so a pylon 2 blocks off is gored. Only the first pylon in range
        // is handled, and it ends the charge in a stagger.
        double reach = boss.method_17681() * 0.5 + 1.1;
        for (MinotaurPylonEntity pylon : pylons) {
            double dx = pylon.method_23317() - boss.method_23317();
            double dz = pylon.method_23321() - boss.method_23321();
            if (dx * dx + dz * dz > reach * reach) continue;
            pylon.overloadWithDischarge(world, GORE_DISCHARGE_DAMAGE);
            boss.method_18799(heading.method_1021(-0.45).method_1031(0, 0.25, 0));
            boss.field_6037 = true;
            crashStagger(world);
            return true;
        }
        return false;
    }

    private boolean crossesLiveArc(class_3218 world, List<MinotaurPylonEntity> pylons,
                                   class_243 from, class_243 to) {
        // Both segment ends are raised to 60% of the boss height so the test crosses its body; a
        // height of 3.0 puts it 1.8 above the feet.
        class_243 fromMid = from.method_1031(0, boss.method_17682() * 0.6, 0);
        class_243 toMid = to.method_1031(0, boss.method_17682() * 0.6, 0);
        for (MinotaurPylonEntity pylon : pylons) {
            if (pylon.segmentCrossesArc(world, fromMid, toMid, 1.6)) return true;
        }
        return false;
    }

    private void electrify(class_3218 world) {
        boss.setElectrified(true);
        world.method_14199(class_2398.field_29644, boss.method_23317(),
                boss.method_23318() + boss.method_17682() * 0.6, boss.method_23321(), 40, 0.6, 0.9, 0.6, 0.3);
        world.method_8396(null, boss.method_24515(), class_3417.field_14896.comp_349(),
                class_3419.field_15251, 0.9f, 1.3f);
    }

    private boolean impact(class_3218 world) {
        if (hitSomething) return false;
        // Damage is DAMAGE_COEFF times the boss's field_23721 attribute, times ELECTRIFIED_MULT
        // when electrified: an attribute of 10 gives 14, or 22.4 electrified.
        float base = DAMAGE_COEFF * (float) boss.method_45325(class_5134.field_23721);
        boolean electric = boss.isElectrified();
        float damage = electric ? base * ELECTRIFIED_MULT : base;
        List<class_1309> hits = BossDamage.cone(boss, world, HIT_RANGE, HIT_HALF_ANGLE, damage, null);
        if (hits.isEmpty()) return false;
        hitSomething = true;
        // Knockback pushes along the charge heading rather than away from the boss, 1.5 when
        // electrified against 0.9 plain.
        double knockback = electric ? 1.5 : 0.9;
        for (class_1309 hit : hits) {
            BossDamage.knock(hit, heading, knockback, 0.45);
            // Electrified strike leaves a lingering shock.
            if (electric) {
                hit.method_6092(new class_1293(class_1294.field_5909, 60, 1));
                world.method_14199(class_2398.field_29644, hit.method_23317(), hit.method_23318() + 1.0,
                        hit.method_23321(), 25, 0.3, 0.5, 0.3, 0.3);
            }
        }
        world.method_8396(null, boss.method_24515(), class_3417.field_15152.comp_349(),
                class_3419.field_15251, 0.9f, electric ? 1.3f : 0.9f);
        finish(Phase.RECOVER);
        return true;
    }

    private void crashStagger(class_3218 world) {
        // Shared crash for gores and wall stalls. The animation and the stagger both last
        // STAGGER_TICKS, and electrified is cleared here because MinotaurEntity's velocity-based
        // reset skips a staggered boss.
        boss.releaseAnimation();
        boss.playOnce(MinotaurEntity.CHARGE_STAGGER, STAGGER_TICKS);
        boss.stagger(STAGGER_TICKS, STAGGER_VULNERABILITY);
        boss.setElectrified(false);
        finish(Phase.DONE);
    }

    private void finish(Phase next) {
        boss.releaseAnimation();
        // triggersCooldown gates the cooldown so the frenzy pass never puts gore_charge on
        // cooldown; horizontal momentum is then cut to 30%.
        if (triggersCooldown()) {
            boss.triggerCooldown(ABILITY_ID, COOLDOWN_TICKS);
        }
        boss.method_18799(boss.method_18798().method_18805(0.3, 1.0, 0.3));
        enterPhase(next);
    }

    private void enterPhase(Phase next) {
        phase = next;
        phaseTicks = 0;
    }

    public boolean isFinished() {
        // True after recovery, a crash or method_6270; the frenzy loop polls this after each
        // driven tick.
        return phase == Phase.DONE;
    }

    /** Lets an owning goal (the Frenzy loop) drive this goal's ticking manually. */
    public void driveExternally() {
        method_6268();
    }

    public void beginExternally() {
        // Runs the same reset as method_6269 without the gates in method_6264.
        method_6269();
    }
}
