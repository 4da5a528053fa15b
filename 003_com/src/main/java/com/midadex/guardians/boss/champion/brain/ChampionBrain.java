/*
 * Chooses which of the three style brains drives the champion on each server tick, and passes
 * combat events on to them. tick refreshes the idle brains' stimulus and ages the counters. It
 * then either forces Warrior once health falls to 20%, or, every EVAL_INTERVAL ticks when
 * canSwitch allows, scores the styles in chooseStyle and calls switchTo. Last, it ticks the active
 * brain. All three brains share this object's cooldown registry, locomotion layer and action
 * runner. Once lastStand is set, no scored switch happens again.
 */
package com.midadex.guardians.boss.champion.brain;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.ChampionStyle;
import com.midadex.guardians.boss.champion.brain.style.RogueStyle;
import com.midadex.guardians.boss.champion.brain.style.TemplarStyle;
import com.midadex.guardians.boss.champion.brain.style.WarriorStyle;
import com.midadex.guardians.boss.champion.combat.ActionRunner;
import com.midadex.guardians.boss.champion.combat.GroundLocomotion;
import com.midadex.guardians.boss.champion.combat.MovementOwner;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_8103;

/**
 * Owns the three behaviour brains and decides which one drives the champion.
 * Selection scores every style against the active brain's stimulus read,
 * with a minimum dwell to avoid flip-flopping and an override to Warrior
 * for the last stand at low health.
 */
public final class ChampionBrain {

    /**
     * Ticks between scored evaluations; switchTo also restarts this countdown.
     */
    private static final int EVAL_INTERVAL = 20;
    /** Minimum ticks a style must hold before a scored switch may replace it. */
    private static final int MIN_DWELL = 160;
    /** Ticks after which the current style is penalised instead of favoured. */
    private static final int STALE_AFTER = 400;
    /** Ticks since last ranged damage below which the fight counts as shooter-contested. */
    private static final int RANGED_MEMORY = 100;

    private final ChampionEntity entity;

    public final AbilityCooldownRegistry cooldowns = new AbilityCooldownRegistry();
    public final GroundLocomotion locomotion;
    public final ActionRunner actions;

    public final TemplarStyle templar;
    public final WarriorStyle warrior;
    public final RogueStyle rogue;

    private ChampionStyle style;
    /**
     * Starts at MIN_DWELL so the first evaluation may leave the entity's initial style without
     * waiting out a dwell.
     */
    private int styleTicks = MIN_DWELL;
    private int evalCountdown;
    /**
     * Starts far above RANGED_MEMORY, so Rogue gets no ranged bonus until onDamageTaken sees a
     * source in the checked tag.
     */
    private int ticksSinceRangedHit = 9999;
    private boolean lastStand;

    public ChampionBrain(ChampionEntity entity) {
        this.entity = entity;
        this.locomotion = new GroundLocomotion(entity);
        this.actions = new ActionRunner(entity, locomotion);
        this.templar = new TemplarStyle(entity, this);
        this.warrior = new WarriorStyle(entity, this);
        this.rogue = new RogueStyle(entity, this);
        this.style = entity.getStyle();
    }

    public MobBrain active() {
        return brainFor(style);
    }

    private MobBrain brainFor(ChampionStyle which) {
        return switch (which) {
            case TEMPLAR -> templar;
            case WARRIOR -> warrior;
            case ROGUE -> rogue;
        };
    }

    public ChampionStyle style() {
        return style;
    }

    public void tick() {
        // Selection runs only on the server; client worlds return here.
        if (entity.method_37908().method_8608()) {
            return;
        }
        // Inactive brains keep their stimulus refreshed as well.
        for (ChampionStyle s : ChampionStyle.values()) {
            if (s != style) {
                brainFor(s).stimulus.refresh();
            }
        }
        ticksSinceRangedHit++;
        styleTicks++;

        // The max guards against dividing by zero health; for example 30 of 150 gives 0.20, which
        // triggers the last stand.
        float hpPct = entity.method_6032() / Math.max(1f, entity.method_6063());
        if (!lastStand && hpPct <= 0.20f) {
            lastStand = true;
            // The last stand skips canSwitch and the dwell, so the running action and committed
            // movement are cancelled first.
            actions.cancel();
            locomotion.cancelCommitted();
            switchTo(ChampionStyle.WARRIOR);
        } else if (!lastStand && --evalCountdown <= 0) {
            evalCountdown = EVAL_INTERVAL;
            if (canSwitch()) {
                ChampionStyle next = chooseStyle();
                if (next != style) {
                    switchTo(next);
                }
            }
        }

        active().tick();
    }

    /**
     * A switch waits for the dwell to pass, a free action slot, no queued chain, movement not
     * owned by an attack, and Warrior not bracing.
     */
    private boolean canSwitch() {
        return styleTicks >= MIN_DWELL
                && !actions.isBusy()
                && !active().hasChain()
                && locomotion.owner() != MovementOwner.ATTACK_MOTION
                && !(style == ChampionStyle.WARRIOR && warrior.isBracing());
    }

    private ChampionStyle chooseStyle() {
        class_1309 target = entity.method_5968();
        if (target == null) {
            return style;
        }
        AIStimulus stimulus = active().stimulus;
        class_243 toTarget = target.method_19538().method_1020(entity.method_19538());
        // Horizontal only: vertical movement of the target does not count as fleeing.
        class_243 targetFlat = new class_243(toTarget.field_1352, 0, toTarget.field_1350);
        // Projects the target's velocity onto the unit horizontal direction away from the
        // champion; a positive value means it is moving away. Without horizontal separation the
        // value is zero.
        double fleeing = targetFlat.method_1027() > 1.0E-6
                ? target.method_18798().method_1026(targetFlat.method_1029())
                : 0;

        int[] score = new int[ChampionStyle.values().length];
        // At 9 blocks with the target fleeing at 0.1, Templar scores 3+2=5. At 3 blocks, after a
        // player attack 20 ticks ago and a hit 10 ticks ago, Warrior scores 2+2+1=5. Rogue gains 4
        // for recent ranged damage and 3 if the player is blocking or used a defensive under 40
        // ticks ago.
        score[ChampionStyle.TEMPLAR.ordinal()] =
                (stimulus.targetDistance >= 8 ? 3 : stimulus.targetDistance >= 5 ? 2 : 0)
                        + (fleeing > 0.08 ? 2 : 0);
        score[ChampionStyle.WARRIOR.ordinal()] =
                (stimulus.targetDistance <= 4 ? 2 : 0)
                        + (stimulus.targetDistance <= 5 && stimulus.timeSinceLastPlayerAttack < 40 ? 2 : 0)
                        + (stimulus.targetDistance <= 5 && stimulus.timeSinceLastHit < 40 ? 1 : 0);
        score[ChampionStyle.ROGUE.ordinal()] =
                (ticksSinceRangedHit < RANGED_MEMORY ? 4 : 0)
                        + (!stimulus.playerIsBlocking && stimulus.timeSincePlayerUsedDefensive >= 40 ? 0 : 3);
        // Before 400 ticks the current style gets +1; from then on it gets −3, which pushes a
        // change.
        score[style.ordinal()] += styleTicks >= STALE_AFTER ? -3 : 1;

        // Scan from a random offset so ties between other styles break
        // randomly; the current style keeps any tie with itself.
        ChampionStyle best = style;
        int bestScore = score[style.ordinal()];
        // Only a strictly higher score replaces the best, so among other styles tied on score the
        // first in the random scan order wins.
        int offset = entity.method_59922().method_43048(score.length);
        for (int i = 0; i < score.length; i++) {
            ChampionStyle candidate = ChampionStyle.byOrdinal((i + offset) % score.length);
            if (score[candidate.ordinal()] > bestScore) {
                best = candidate;
                bestScore = score[candidate.ordinal()];
            }
        }
        return best;
    }

    private void switchTo(ChampionStyle next) {
        MobBrain previous = active();
        // Both the old and the new brain lose any queued follow-up, so no chain carries across
        // styles.
        previous.chain(null);
        if (previous == rogue) {
            rogue.dropStealth();
        }
        style = next;
        styleTicks = 0;
        evalCountdown = EVAL_INTERVAL;
        active().chain(null);
        entity.onStyleChanged(next);
    }

    // --- instinct entry points ---

    public boolean tryParry() {
        // Each instinct succeeds only while its own style is active.
        return style == ChampionStyle.TEMPLAR && templar.tryParry();
    }

    public boolean tryDodge() {
        return style == ChampionStyle.ROGUE && rogue.tryDodge();
    }

    public boolean isBracing() {
        return style == ChampionStyle.WARRIOR && warrior.isBracing();
    }

    public void onDamageTaken(class_1282 source, float amount) {
        // Every brain hears the damage, so an idle brain's stimulus is already current when it
        // takes over.
        templar.onDamageTaken(amount);
        warrior.onDamageTaken(amount);
        rogue.onDamageTaken(amount);
        if (source.method_48789(class_8103.field_42247)) {
            ticksSinceRangedHit = 0;
        }
    }

    public void onKnockback() {
        active().onKnockback();
    }

    public void onTargetLost() {
        active().onTargetLost();
        // Stealth is dropped whichever style is active.
        rogue.dropStealth();
    }
}
