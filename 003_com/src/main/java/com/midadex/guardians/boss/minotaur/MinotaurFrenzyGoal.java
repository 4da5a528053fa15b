/*
 * Runs a timed loop that alternates a turn phase with a driven charge pass. Starting sets
 * frenzied, compresses cooldowns and grants a status effect 40 ticks longer than the loop. Each
 * tick then either forwards to the pass until isFinished, or counts down turnTimer while facing
 * and pathing toward the target, then launches the next pass. The loop ends once elapsed reaches
 * DURATION_TICKS with no pass running, or earlier if the boss dies, is staggered or loses its
 * target; method_6270 then stops any live pass and starts the 520-tick cooldown.
 */
package com.midadex.guardians.boss.minotaur;

import java.util.EnumSet;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Frenzy phase. At or below 75% health the Minotaur compresses its ability cooldowns, gains
 * Speed II and, for {@link #DURATION_TICKS} ticks, chains charge passes one after another. The
 * loop drives a {@link MinotaurChargeGoal} variant itself (short windup, light steering, no
 * cooldown trigger between passes), turning toward the target between passes.
 */
public class MinotaurFrenzyGoal extends class_1352 {
    public static final String ABILITY_ID = "frenzy";

    private static final int COOLDOWN_TICKS = 520;
    private static final int DURATION_TICKS = 220;
    private static final int TURN_TICKS = 16;

    private static final int SPEED_AMPLIFIER = 1;         // Speed II
    private static final float COOLDOWN_COMPRESSION = 0.4f;
    private static final float HEALTH_THRESHOLD = 0.75f;

    private final MinotaurEntity boss;
    /**
     * Created once and reused for every pass; beginExternally resets its per-charge state each
     * time.
     */
    private final FrenzyPassGoal pass;
    private int elapsed = 0;
    private int turnTimer = 0;
    private boolean charging = false;
    private boolean done = true;

    public MinotaurFrenzyGoal(MinotaurEntity boss) {
        this.boss = boss;
        this.pass = new FrenzyPassGoal(boss);
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                class_1352.class_4134.field_18407));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = boss.method_5968();
        if (target == null || !target.method_5805()) return false;
        if (boss.isStaggered()) return false;
        if (!boss.isReady(ABILITY_ID)) return false;
        // The ratio is compared with 0.75 inclusively: 150 over 200 gives exactly 0.75 and
        // qualifies.
        return boss.method_6032() / boss.method_6063() <= HEALTH_THRESHOLD;
    }

    @Override
    public boolean method_6266() {
        return !done && boss.method_5805() && !boss.isStaggered() && boss.method_5968() != null;
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        elapsed = 0;
        // turnTimer starts full, so the first pass begins on the 16th tick after start.
        turnTimer = TURN_TICKS;
        charging = false;
        done = false;
        boss.setFrenzied(true);
        boss.scaleCooldowns(COOLDOWN_COMPRESSION);
        // Lasts DURATION_TICKS + 40 = 260 ticks, 40 beyond the loop's nominal length.
        boss.method_6092(new class_1293(class_1294.field_5904, DURATION_TICKS + 40,
                SPEED_AMPLIFIER, false, true));
        boss.playOnce(MinotaurEntity.CHARGE_WINDUP, 20);
        boss.method_37908().method_8396(null, boss.method_24515(), class_3417.field_14733,
                class_3419.field_15251, 1.5f, 0.5f);
        if (boss.method_37908() instanceof class_3218 world) {
            world.method_14199(class_2398.field_11231, boss.method_23317(),
                    boss.method_23318() + boss.method_17682(), boss.method_23321(), 12, 0.6, 0.4, 0.6, 0.0);
        }
    }

    @Override
    public void method_6270() {
        // When the loop is cut off mid-pass, the pass's own method_6270 still runs, so its
        // animation is released and its velocity damped.
        if (charging) {
            pass.method_6270();
            charging = false;
        }
        done = true;
        boss.setFrenzied(false);
        boss.releaseAnimation();
        boss.triggerCooldown(ABILITY_ID, COOLDOWN_TICKS);
    }

    @Override
    public void method_6268() {
        elapsed++;
        if (charging) {
            // The pass advances its own phaseTicks on each forwarded tick; once it reports DONE it
            // is closed out and a fresh 16-tick turn begins.
            pass.driveExternally();
            if (pass.isFinished()) {
                pass.method_6270();
                charging = false;
                turnTimer = TURN_TICKS;
            }
        } else if (turnTimer > 0) {
            turnTimer--;
            class_1309 target = boss.method_5968();
            if (target != null) {
                boss.method_5988().method_6226(target, 45f, 45f);
                boss.method_5942().method_6335(target, 1.6);
            }
            // A new pass starts only while elapsed is under DURATION_TICKS; a pass already running
            // may finish past it.
            if (turnTimer <= 0 && elapsed < DURATION_TICKS) {
                pass.beginExternally();
                charging = true;
            }
        }
        // Completion waits for the running pass, so the loop can outlast 220 ticks by up to one
        // pass.
        if (elapsed >= DURATION_TICKS && !charging) {
            done = true;
        }
    }

    /** The charge pass driven by the frenzy loop: fast windup, light steering, no cooldown. */
    private static final class FrenzyPassGoal extends MinotaurChargeGoal {
        private FrenzyPassGoal(MinotaurEntity boss) {
            super(boss);
        }

        @Override
        protected int windupTicks() {
            // A 14-tick windup minus COMMIT_TICKS 5 means the pass tracks the target only on ticks
            // 1 to 8 before the heading locks.
            return 14;
        }

        @Override
        protected int maxRunTicks() {
            return 34;
        }

        @Override
        protected int recoverTicks() {
            return 6;
        }

        @Override
        protected double steerFactor() {
            return 0.015;
        }

        @Override
        protected double chargeSpeed() {
            return 0.95;
        }

        @Override
        protected double minRange() {
            return 3.0;
        }

        @Override
        protected String windupAnim() {
            return MinotaurEntity.FRENZY_WINDUP;
        }

        @Override
        protected boolean triggersCooldown() {
            // With no cooldown here, frenzy passes leave the regular gore_charge cooldown
            // untouched.
            return false;
        }
    }
}
