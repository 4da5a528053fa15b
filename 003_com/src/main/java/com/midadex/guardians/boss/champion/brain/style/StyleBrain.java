package com.midadex.guardians.boss.champion.brain.style;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.brain.AIStimulus;
import com.midadex.guardians.boss.champion.brain.BrainState;
import com.midadex.guardians.boss.champion.brain.ChampionBrain;
import com.midadex.guardians.boss.champion.brain.MobBrain;
import com.midadex.guardians.boss.champion.combat.AttackRegistry;
import com.midadex.guardians.boss.champion.combat.CombatAction;

import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;

/**
 * What the three styles share: the stimulus, the strike tick (a swing hits with its volume, an
 * ability is resolved by the style), the chained follow-up, and registering the style's actions
 * as attack prototypes when the brain is built.
 */
abstract class StyleBrain extends MobBrain {
    /**
     * Ticks the action slot stays free after a swing (and any follow-up chained to it) before a
     * style starts a new action; the champion repositions meanwhile. One full style-evaluation
     * interval of the ChampionBrain (20 ticks), so its scheduled check finds the slot free once
     * between melee exchanges and a scored style switch can land. Abilities leave no beat: their
     * own long cooldowns space them out.
     */
    static final int BEAT_TICKS = 20;

    protected StyleBrain(ChampionEntity entity, BrainState stance, BrainState combatState, ChampionBrain shared,
                         CombatAction... actions) {
        super(entity, stance, combatState, shared);
        for (CombatAction action : actions) {
            AttackRegistry.register(action);
        }
    }

    @Override
    protected AIStimulus createStimulus() {
        return new AIStimulus(entity);
    }

    @Override
    protected final void executeCurrentCombatState() {
        class_1309 target = entity.method_5968();
        CombatAction running = actions.current();
        if (actions.striking() && running != null) {
            onStrike(running, target);
        }
        if (target == null || !target.method_5805()) {
            return;
        }
        // A queued follow-up goes first once the slot is free.
        if (!actions.isBusy() && tryChain()) {
            return;
        }
        act(target);
    }

    /** New actions wait out the beat after the last swing; a chained follow-up does not. */
    @Override
    protected boolean startAction(CombatAction action, double cooldownScale) {
        return actions.ticksSinceSwing() >= BEAT_TICKS && super.startAction(action, cooldownScale);
    }

    /** The current combat state's behaviour for this tick. */
    protected abstract void act(class_1309 target);

    /** The strike of a running action: a swing hits what its volume holds. */
    protected void onStrike(CombatAction action, @Nullable class_1309 target) {
        if (action.volume() != null) {
            strikeVolume(action.volume(), action.damageScale(), action.knockback(), action.slash());
        }
    }

    /** Paths toward the target unless an action drives the body. */
    protected void approach(class_1309 target, double speed) {
        if (!actionOwnsMovement()) {
            locomotion.moveTo(target, speed);
        }
    }

    /** A chance roll on the champion's random. */
    protected boolean chance(float probability) {
        return entity.method_59922().method_43057() < probability;
    }
}
