/*
 * A StyleBrain for the rogue style, driven by the base brain's tick. It supplies a stance machine
 * (OPEN and STEALTH), a combat machine (SKIRMISH, STRIKE and EVADE) whose edges read the shared
 * AIStimulus, and one phase change at 40% health. act then moves and starts actions for the
 * current combat state, and onStrike settles the hits. Stealth ties the parts together: the stance
 * hooks set and clear method_5648 and start a stealth cooldown on exit, the STEALTH stance widens
 * the STRIKE edge, and a volume strike made in stealth deals bonus damage and ends stealth.
 */
package com.midadex.guardians.boss.champion.brain.style;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.ChampionStyle;
import com.midadex.guardians.boss.champion.brain.BrainState;
import com.midadex.guardians.boss.champion.brain.ChampionBrain;
import com.midadex.guardians.boss.champion.brain.PhaseTransition;
import com.midadex.guardians.boss.champion.brain.Transition;
import com.midadex.guardians.boss.champion.combat.CombatAction;
import com.midadex.guardians.boss.champion.combat.SlashVisual;
import com.midadex.guardians.boss.champion.combat.TrackingMode;
import com.midadex.guardians.boss.champion.combat.geometry.AttackVolume;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1309;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * The rogue (trickster): skirmishes at 6-9 blocks throwing knives, dashes in for a stab and a
 * flurry, and leaps away when hit up close. Left alone at range it slips into STEALTH (invisible);
 * its next stab from stealth hits 1.8 times as hard, and getting close or being hit reveals it.
 * It may dodge a heavy hit outright. At 40% health it vanishes once more and leaps clear.
 */
public final class RogueStyle extends StyleBrain {
    public enum Stance implements BrainState { OPEN, STEALTH }

    public enum Combat implements BrainState { SKIRMISH, STRIKE, EVADE }

    private static final String FAMILY = ChampionStyle.ROGUE.family();
    public static final CombatAction STAB = CombatAction.swing("rogue_stab", FAMILY + "stab",
            5, 2, 8, 30, AttackVolume.slice(2.6f, 35.0f, 0.9f), 0.9f, 0.2, 0.45, false, SlashVisual.SPARKS);
    public static final CombatAction FLURRY = CombatAction.swing("rogue_flurry", FAMILY + "flurry",
            3, 2, 10, 50, AttackVolume.slice(2.8f, 60.0f, 1.0f), 0.7f, 0.3, 0.25, true, SlashVisual.SPARKS);
    public static final CombatAction KNIFE = CombatAction.ability("rogue_knife", FAMILY + "throw",
            8, 8, 50, TrackingMode.FREE);

    private static final String DODGE = "rogue_dodge";
    private static final String STEALTH_COOLDOWN = "rogue_stealth";
    /**
     * Multiplies a volume action's damage scale when it strikes from stealth; STAB's 0.9 becomes
     * 1.62.
     */
    private static final float STEALTH_BONUS = 1.8f;

    /**
     * OPEN to STEALTH needs the target at 7 blocks or more, no hit for over 60 ticks and a ready
     * stealth cooldown. With no target, targetDistance is Double.MAX_VALUE, which passes the
     * distance test. STEALTH to OPEN fires when the target comes within 2 blocks or a hit landed
     * under 5 ticks ago.
     */
    private final List<Transition> stances = List.of(
            new Transition(Stance.OPEN, Stance.STEALTH, s -> s.targetDistance >= 7.0 && s.timeSinceLastHit > 60
                    && cooldowns.isReady(STEALTH_COOLDOWN), 1),
            new Transition(Stance.STEALTH, Stance.OPEN, s -> s.targetDistance < 2.0 || s.timeSinceLastHit < 5, 2));
    /**
     * The priorities are EVADE 3, then STRIKE 2, then SKIRMISH 0. SKIRMISH's condition is always
     * true, so some edge always passes. In stealth, STRIKE reaches out to 12 blocks instead of
     * 3.5.
     */
    private final List<Transition> combat = List.of(
            Transition.any(Combat.EVADE, s -> s.timeSinceLastHit < 10 && s.targetDistance < 4.0, 3),
            Transition.any(Combat.STRIKE, s -> s.targetDistance <= 3.5
                    || (currentStance == Stance.STEALTH && s.targetDistance < 12.0), 2),
            Transition.any(Combat.SKIRMISH, s -> true, 0));

    public RogueStyle(ChampionEntity entity, ChampionBrain shared) {
        // The brain starts OPEN and in SKIRMISH, and registers the three actions it can start.
        super(entity, Stance.OPEN, Combat.SKIRMISH, shared, STAB, FLURRY, KNIFE);
    }

    @Override
    protected List<Transition> stanceTransitions() {
        return stances;
    }

    @Override
    protected List<Transition> combatStateTransitions() {
        return combat;
    }

    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        // At or below 40% health the brain is forced into STEALTH and, if there is a target, leaps
        // away at 0.7 for 6 ticks. The empty set locks no state out.
        return List.of(new PhaseTransition(0.4f, Stance.STEALTH, () -> {
            class_1309 target = entity.method_5968();
            if (target != null) {
                leapAway(target, 0.7, 6);
            }
        }, Set.of()));
    }

    @Override
    protected void onStanceEnter(BrainState stance) {
        if (stance == Stance.STEALTH) {
            entity.method_5648(true);
        }
    }

    @Override
    protected void onStanceExit(BrainState stance) {
        if (stance == Stance.STEALTH) {
            entity.method_5648(false);
            // The 120-tick cooldown is what the OPEN to STEALTH edge waits on, so stealth cannot
            // be re-entered at once.
            cooldowns.trigger(STEALTH_COOLDOWN, 120);
        }
    }

    @Override
    protected void act(class_1309 target) {
        // The cast holds because every combat edge and the initial state are Combat values.
        switch ((Combat) currentCombatState) {
            case SKIRMISH -> {
                // The rogue keeps a 6 to 9 block band: it backs off under 6, closes in past 9 and
                // holds in between. While it moves it throws a knife whenever no action is
                // running.
                if (stimulus.targetDistance < 6.0) {
                    locomotion.moveAway(target, 7.5, 1.1);
                } else if (stimulus.targetDistance > 9.0) {
                    approach(target, 1.0);
                } else {
                    locomotion.hold();
                }
                if (!actions.isBusy()) {
                    locomotion.faceTarget(target, 20.0f);
                    startAction(KNIFE);
                }
            }
            case STRIKE -> {
                // STRIKE starts at 3.5 blocks but the rogue stabs only within 3.2, so between the
                // two it keeps closing in. Once a stab has actually started, a 50% roll chains a
                // flurry.
                if (stimulus.targetDistance <= 3.2) {
                    locomotion.hold();
                }
                if (actions.isBusy()) {
                    return;
                }
                if (stimulus.targetDistance > 3.2) {
                    approach(target, 1.35);
                } else if (startAction(STAB) && chance(0.5f)) {
                    chain(FLURRY);
                }
            }
            case EVADE -> {
                // The leap is committed only when no action is running and none owns movement, so
                // it does not cut into a swing.
                if (!actions.isBusy() && !actionOwnsMovement()) {
                    leapAway(target, 0.55, 5);
                }
            }
        }
    }

    @Override
    protected void onStrike(CombatAction action, @Nullable class_1309 target) {
        // KNIFE has no melee volume: its strike throws a knife at the target, or does nothing
        // without one.
        if (action == KNIFE) {
            if (target != null) {
                entity.abilities.throwKnife(target);
            }
            return;
        }
        // A volume strike from stealth uses the boosted damage and then leaves stealth. Leaving
        // stealth also starts the stealth cooldown through onStanceExit.
        if (action.volume() != null && currentStance == Stance.STEALTH) {
            strikeVolume(action.volume(), action.damageScale() * STEALTH_BONUS, action.knockback(), action.slash());
            dropStealth();
            return;
        }
        super.onStrike(action, target);
    }

    /** A sidestep instead of taking a hit: at most one every 60 ticks, on a 50% roll. */
    public boolean tryDodge() {
        // The method refuses while an action runs, while the dodge cooldown lasts and on a failed
        // 50% roll. Only a successful dodge starts the 60-tick cooldown.
        if (actions.isBusy() || !cooldowns.isReady(DODGE) || !chance(0.5f)) {
            return false;
        }
        cooldowns.trigger(DODGE, 60);
        float side = chance(0.5f) ? 90.0f : -90.0f;
        // The step is built from field_6283 turned 90 degrees either way, scaled to 0.6 and
        // committed for 4 ticks.
        locomotion.commit(class_243.method_1030(0.0f, entity.field_6283 + side).method_1021(0.6), 4);
        return true;
    }

    /** Leaves stealth, if in it. */
    public void dropStealth() {
        if (currentStance == Stance.STEALTH) {
            setStance(Stance.OPEN);
        }
    }

    private void leapAway(class_1309 target, double speed, int ticks) {
        // The offset from the target to the champion is flattened to the horizontal plane, so the
        // leap never pushes upward or downward.
        class_243 away = entity.method_19538().method_1020(target.method_19538());
        class_243 flat = new class_243(away.field_1352, 0.0, away.field_1350);
        // When the champion stands almost straight above or below the target, the flat offset has
        // no usable direction, so a direction from field_6283 + 180 is used instead.
        if (flat.method_1027() < 1.0e-6) {
            flat = class_243.method_1030(0.0f, entity.field_6283 + 180.0f);
        }
        // The direction is normalised first, so the leap's speed is exactly speed whatever the
        // distance.
        locomotion.commit(flat.method_1029().method_1021(speed), ticks);
    }
}
