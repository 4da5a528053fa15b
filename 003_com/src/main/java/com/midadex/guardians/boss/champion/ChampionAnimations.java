package com.midadex.guardians.boss.champion;

import mod.azure.azurelib.common.animation.dispatch.command.AzCommand;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;

/**
 * The champion's animation dispatcher over its three controllers: {@link #BASE} carries the
 * locomotion loops the client gait decider picks, {@link #DASH} the style stances, and
 * {@link #ATTACKS} the actions. Every animation name is the current style's family prefix plus a
 * suffix, e.g. {@code "animation.v2.templar.walk"}. Works on either side: a command sent for the
 * server entity reaches its client twin.
 */
public final class ChampionAnimations {
    public static final String BASE = "base_controller";
    public static final String DASH = "dash";
    public static final String ATTACKS = "attacks";

    private final ChampionEntity entity;

    public ChampionAnimations(ChampionEntity entity) {
        this.entity = entity;
    }

    /** Plays {@code animation} on {@code controller}, looped or once, at {@code speed}. */
    public void play(String controller, String animation, boolean loop, float speed) {
        AzCommand.create(controller, animation, loop ? AzPlayBehaviors.LOOP : AzPlayBehaviors.PLAY_ONCE, speed)
                .sendForEntity(entity);
    }

    /** Stops whatever {@code controller} plays. */
    public void cancel(String controller) {
        AzCommand.stop(controller).sendForEntity(entity);
    }

    public void idle() {
        gait("idle", 1.0f);
    }

    public void walk(float speed) {
        gait("walk", speed);
    }

    public void run(float speed) {
        gait("run", speed);
    }

    /** The combat stance, standing still. */
    public void stance() {
        gait("combat_idle", 1.0f);
    }

    public void advance(float speed) {
        gait("advance", speed);
    }

    /** A sidestep; {@code dir} 1 steps left, -1 right. */
    public void lateral(int dir, float speed) {
        gait(dir > 0 ? "strafe_left" : "strafe_right", speed);
    }

    public void backstep(float speed) {
        gait("backstep", speed);
    }

    private void gait(String suffix, float speed) {
        play(BASE, entity.getStyle().family() + suffix, true, speed);
    }
}
