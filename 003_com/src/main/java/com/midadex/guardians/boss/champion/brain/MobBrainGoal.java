package com.midadex.guardians.boss.champion.brain;

import com.midadex.guardians.boss.champion.ChampionEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;

/**
 * The host-facing surface of mob AI for the champion: one goal the host
 * starts and stops, and one call per tick down into the brain. Styles are
 * added or swapped in ChampionBrain.
 *
 * The goal runs while the champion has a live target, read from
 * the entity itself rather than received as an argument.
 */
public final class MobBrainGoal extends class_1352 {
    private final ChampionEntity entity;
    private final ChampionBrain brain;

    public MobBrainGoal(ChampionEntity entity, ChampionBrain brain) {
        this.entity = entity;
        this.brain = brain;
        // Claiming these two control flags keeps other goals that use them from running alongside
        // the brain.
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public void method_6269() {
        entity.method_19540(true);
        super.method_6269();
    }

    @Override
    public boolean method_6264() {
        // The goal starts only server-side with a live target. Continuing checks only that the
        // target is still alive.
        return hasLiveTarget() && !entity.method_37908().method_8608();
    }

    @Override
    public boolean method_6266() {
        return hasLiveTarget();
    }

    private boolean hasLiveTarget() {
        class_1309 target = entity.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6268() {
        brain.tick();
    }

    @Override
    public void method_6270() {
        entity.method_19540(false);
        // Stopping always runs the active brain's target-lost cleanup, even when the target is
        // still set but dead.
        brain.onTargetLost();
    }
}
