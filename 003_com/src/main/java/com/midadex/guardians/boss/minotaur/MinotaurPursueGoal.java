package com.midadex.guardians.boss.minotaur;

import com.midadex.guardians.boss.common.BossPursueGoal;

/**
 * The Minotaur's baseline chase: walk at the target and hold at melee range.
 *
 * <p>It holds at {@link MinotaurEntity#MELEE_RANGE}, where the advancing and backhand swings and
 * both slams reach. While those two swings are cooling down it steps in to 80% of that range, so
 * the short basic swing reaches too. Far from the target it hurries.</p>
 */
public class MinotaurPursueGoal extends BossPursueGoal {
    private static final double BASE_SPEED = 1.0;
    /** Past this horizontal distance the chase runs at {@link #HURRY} times the base speed. */
    private static final double FAR = MinotaurEntity.MELEE_RANGE * 2.0;
    private static final double HURRY = 1.25;
    private static final double STEP_IN = 0.8;

    private final MinotaurEntity minotaur;

    public MinotaurPursueGoal(MinotaurEntity minotaur) {
        super(minotaur, BASE_SPEED, MinotaurEntity.MELEE_RANGE);
        this.minotaur = minotaur;
    }

    @Override
    protected double urgency() {
        return this.minotaur.horizontalDistanceToTarget() > FAR ? HURRY : 1.0;
    }

    @Override
    protected double closeInFactor() {
        // The ability ids are the ones MinotaurEntity gives its swings.
        boolean bigSwingsSpent = !this.minotaur.isReady("swing_advance") && !this.minotaur.isReady("swing_backhand");
        return bigSwingsSpent ? STEP_IN : 1.0;
    }
}
