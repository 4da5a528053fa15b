/*
 * Runs the warrior's stances, combat states and moves on each brain tick. The transition lists
 * pick the state, `act` and `brawl` turn it into steps and swings, and `onStrike` fires the ground
 * pound when its action lands. Bracing feeds back through `isBracing`, which slows every approach.
 * BERSERK feeds back through `cooldownScale`, which halves the cooldowns that `startAction`
 * charges.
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
 * The warrior (juggernaut): heavy hews and backhands up close, and a ground pound when pressed.
 * Being hit at close range makes it BRACE (half damage, a tenth of the knockback, slower steps)
 * until it has gone 60 ticks unhurt. Below 35% health it goes BERSERK for good: it pounds at once,
 * never braces again and attacks on shorter cooldowns.
 */
public final class WarriorStyle extends StyleBrain {
    public enum Stance implements BrainState { STEADY, BRACED, BERSERK }

    public enum Combat implements BrainState { CLOSE_IN, BRAWL, SLAM }

    private static final String FAMILY = ChampionStyle.WARRIOR.family();
    /**
     * Windup 10, active 4, recovery 12, cooldown 40. The lunge spreads over active + 1 = 5 ticks.
     * At 3 blocks from a target 0.6 wide, room is 3 − 1 − 0.3 = 1.7, or 0.34 per tick, so the 0.2
     * cap applies.
     */
    public static final CombatAction HEW = CombatAction.swing("warrior_hew", FAMILY + "hew",
            10, 4, 12, 40, AttackVolume.slice(3.4f, 80.0f, 1.4f), 1.2f, 0.6, 0.2, false, SlashVisual.SWEEP);
    /**
     * The follow-up a hew may chain. It is mirrored and lighter (0.9 damage) but carries the
     * larger 0.8 knockback.
     */
    public static final CombatAction BACKHAND = CombatAction.swing("warrior_backhand", FAMILY + "backhand",
            6, 3, 10, 50, AttackVolume.slice(3.0f, 70.0f, 1.2f), 0.9f, 0.8, 0.1, true, SlashVisual.SWEEP);
    /**
     * LOCKED tracking turns the body 0 degrees per tick through the 16-tick windup, so the pound
     * faces where it began.
     */
    public static final CombatAction POUND = CombatAction.ability("warrior_pound", FAMILY + "pound",
            16, 20, 160, TrackingMode.LOCKED);

    /**
     * Both transitions name their source stance and neither starts from BERSERK, so nothing here
     * leaves BERSERK. A hit within 20 ticks braces the warrior, and more than 60 unhurt ticks
     * release it.
     */
    private final List<Transition> stances = List.of(
            new Transition(Stance.STEADY, Stance.BRACED, s -> s.timeSinceLastHit < 20 && s.targetDistance <= 5.0, 2),
            new Transition(Stance.BRACED, Stance.STEADY, s -> s.timeSinceLastHit > 60, 1));
    /**
     * SLAM needs a target within 5 blocks, a hit in the last 60 ticks and a ready pound. Between 4
     * and 5 blocks without those, CLOSE_IN applies.
     */
    private final List<Transition> combat = List.of(
            Transition.any(Combat.SLAM, s -> s.targetDistance <= 5.0 && s.timeSinceLastHit < 60
                    && cooldowns.isReady(POUND.id()), 3),
            Transition.any(Combat.BRAWL, s -> s.targetDistance <= 4.0, 2),
            Transition.any(Combat.CLOSE_IN, s -> s.targetDistance > 4.0, 1));

    public WarriorStyle(ChampionEntity entity, ChampionBrain shared) {
        super(entity, Stance.STEADY, Combat.CLOSE_IN, shared, HEW, BACKHAND, POUND);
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
        // At 35% health from STEADY or BRACED, the stance becomes BERSERK and the pound runs at
        // once, outside the action slot.
        return List.of(new PhaseTransition(0.35f, Stance.BERSERK, entity.abilities::pound,
                Set.of(Stance.BRACED, Stance.STEADY)));
    }

    public boolean isBracing() {
        return currentStance == Stance.BRACED;
    }

    private double cooldownScale() {
        // BERSERK halves each cooldown it starts: the pound's 160 becomes 80 and the hew's 40
        // becomes 20.
        return currentStance == Stance.BERSERK ? 0.5 : 1.0;
    }

    @Override
    protected void act(class_1309 target) {
        // Bracing slows every move this tick, including brawl's 0.8 approach: 0.6 × 0.8 = 0.48
        // against 1.1 × 0.8 = 0.88.
        double speed = isBracing() ? 0.6 : 1.1;
        switch ((Combat) currentCombatState) {
            case CLOSE_IN -> approach(target, speed);
            case BRAWL -> brawl(target, speed);
            case SLAM -> {
                // If the pound is on cooldown or the beat is still running, the warrior brawls
                // instead.
                if (!actions.isBusy() && !startAction(POUND, cooldownScale())) {
                    brawl(target, speed);
                }
            }
        }
    }

    private void brawl(class_1309 target, double speed) {
        // Stops walking inside 2.8 blocks, even while an action runs.
        if (stimulus.targetDistance <= 2.8) {
            locomotion.hold();
        }
        if (actions.isBusy()) {
            return;
        }
        locomotion.faceTarget(target, 15.0f);
        // On a start, 40% of hews queue a backhand, which runs before `act` once the slot frees. A
        // refused hew leads to closing in only from beyond 2.8 blocks.
        if (startAction(HEW, cooldownScale())) {
            if (chance(0.4f)) {
                chain(BACKHAND);
            }
        } else if (stimulus.targetDistance > 2.8) {
            approach(target, speed * 0.8);
        }
    }

    @Override
    protected void onStrike(CombatAction action, @Nullable class_1309 target) {
        if (action == POUND) {
            // The pound fires on its strike tick whether or not a target is set.
            entity.abilities.pound();
        } else {
            super.onStrike(action, target);
        }
    }
}
