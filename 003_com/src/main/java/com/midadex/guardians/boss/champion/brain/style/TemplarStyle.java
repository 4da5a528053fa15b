/*
 * Decides the templar's stance, combat state and moves on each brain tick. The transition lists
 * and the half-health phase transition choose the state, `act` turns that state into steps and
 * swings, and `onStrike` resolves Divine Fall. Each new action goes through `startAction`, which
 * holds it back until 20 ticks after the last swing. A cleave may queue a rising chop that runs
 * before `act` once the slot frees. The stance feeds back in through `cooldownScale` and
 * `tryParry`, both of which read `currentStance`.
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

import org.jetbrains.annotations.Nullable;

/**
 * The templar: a guarded duellist with a wide cleave and a rising chop up close, and Divine Fall
 * called down on a target that keeps its distance. While GUARDED it may parry a close hit. Below
 * half health it turns ZEALOUS for good: it calls a Divine Fall at once, its cooldowns run 40%
 * shorter, and it never guards (nor parries) again.
 */
public final class TemplarStyle extends StyleBrain {
    public enum Stance implements BrainState { GUARDED, ZEALOUS }

    public enum Combat implements BrainState { ADVANCE, DUEL, INVOKE }

    private static final String FAMILY = ChampionStyle.TEMPLAR.family();
    /**
     * Windup 8, active 3, recovery 10: 21 ticks in the slot, with a cooldown of 40. The 0.25 lunge
     * is capped by the room left. At 2.5 blocks from a target 0.6 wide, room is 2.5 − 1 − 0.3 =
     * 1.2 over 4 ticks, or 0.3 per tick, so the full 0.25 applies.
     */
    public static final CombatAction CLEAVE = CombatAction.swing("templar_cleave", FAMILY + "cleave",
            8, 3, 10, 40, AttackVolume.slice(3.6f, 70.0f, 1.2f), 1.0f, 0.4, 0.25, false, SlashVisual.SWEEP);
    /**
     * The follow-up a cleave may chain. It is mirrored so it runs back across the volume, and it
     * hits harder (1.3 damage, 0.6 knockback) with a shorter lunge and a 60-tick cooldown.
     */
    public static final CombatAction RISING_CHOP = CombatAction.swing("templar_rising_chop", FAMILY + "rising_chop",
            6, 3, 12, 60, AttackVolume.chop(3.2f, 40.0f, 1.0f), 1.3f, 0.6, 0.15, true, SlashVisual.SWEEP);
    /**
     * An ability with no volume and one active tick, so its effect comes from `onStrike` after the
     * 14-tick windup. FREE tracking lets it keep turning toward the target during that windup.
     */
    public static final CombatAction DIVINE_FALL = CombatAction.ability("templar_divine_fall", FAMILY + "invoke",
            14, 16, 200, TrackingMode.FREE);

    /**
     * Only a cooldown key: the parry is no `CombatAction`, so it is never registered and never
     * runs in the action slot.
     */
    private static final String PARRY = "templar_parry";
    /**
     * DUEL and ADVANCE share this bound, so at any distance exactly one of them matches (≤ 4.5 or
     * > 4.5).
     */
    private static final double DUEL_RANGE = 4.5;

    private final List<Transition> stances = List.of(
            Transition.any(Stance.GUARDED, s -> s.timeSinceLastHit > 100, 1));
    /**
     * INVOKE needs at least 6 blocks and a ready Divine Fall. Between 4.5 and 6 blocks, only
     * ADVANCE matches.
     */
    private final List<Transition> combat = List.of(
            Transition.any(Combat.INVOKE, s -> s.targetDistance >= 6.0 && cooldowns.isReady(DIVINE_FALL.id()), 3),
            Transition.any(Combat.DUEL, s -> s.targetDistance <= DUEL_RANGE, 2),
            Transition.any(Combat.ADVANCE, s -> s.targetDistance > DUEL_RANGE, 1));

    public TemplarStyle(ChampionEntity entity, ChampionBrain shared) {
        super(entity, Stance.GUARDED, Combat.ADVANCE, shared, CLEAVE, RISING_CHOP, DIVINE_FALL);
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
        // At half health the stance goes to ZEALOUS and a Divine Fall is called straight away,
        // without passing through the action slot or its windup. With no target, only the stance
        // changes.
        return List.of(new PhaseTransition(0.5f, Stance.ZEALOUS, () -> {
            class_1309 target = entity.method_5968();
            if (target != null) {
                entity.abilities.callDivineFall(target);
            }
        }, Set.of(Stance.GUARDED)));
    }

    private double cooldownScale() {
        // ZEALOUS scales each cooldown it starts: Divine Fall's 200 becomes 120 and the cleave's
        // 40 becomes 24.
        return currentStance == Stance.ZEALOUS ? 0.6 : 1.0;
    }

    @Override
    protected void act(class_1309 target) {
        switch ((Combat) currentCombatState) {
            case ADVANCE -> approach(target, 1.0);
            case DUEL -> {
                // Close enough to swing: stop walking into the target.
                if (stimulus.targetDistance <= 2.5) {
                    // This hold runs even while an action is busy, because it comes before the
                    // busy check.
                    locomotion.hold();
                }
                if (actions.isBusy()) {
                    return;
                }
                locomotion.faceTarget(target, 20.0f);
                // A cleave is refused while on cooldown or inside the 20-tick beat. The templar
                // then closes in at 0.8 only from beyond 2.5 blocks; nearer, it stands. On a
                // start, 35% of cleaves queue a rising chop.
                if (startAction(CLEAVE, cooldownScale())) {
                    if (chance(0.35f)) {
                        chain(RISING_CHOP);
                    }
                } else if (stimulus.targetDistance > 2.5) {
                    approach(target, 0.8);
                }
            }
            case INVOKE -> {
                // If Divine Fall cannot start, the templar still walks toward the target at full
                // speed.
                if (!actions.isBusy() && !startAction(DIVINE_FALL, cooldownScale())) {
                    approach(target, 1.0);
                }
            }
        }
    }

    @Override
    protected void onStrike(CombatAction action, @Nullable class_1309 target) {
        // Divine Fall lands here on its strike tick. The caller reads the target before checking
        // that it is alive, so the target may be null.
        if (action == DIVINE_FALL) {
            if (target != null) {
                entity.abilities.callDivineFall(target);
            }
        } else {
            super.onStrike(action, target);
        }
    }

    /** A parry while guarded: at most one every 40 ticks, and only on a 60% roll. */
    public boolean tryParry() {
        // The checks short-circuit in order, so the random is rolled only when the templar is
        // guarded, idle and off cooldown. A failed roll leaves the cooldown untouched, so the next
        // hit can roll again.
        if (currentStance != Stance.GUARDED || actions.isBusy() || !cooldowns.isReady(PARRY) || !chance(0.6f)) {
            return false;
        }
        cooldowns.trigger(PARRY, 40);
        return true;
    }
}
