package com.midadex.guardians.boss.champion.brain;

import com.midadex.guardians.boss.champion.ChampionEntity;

import net.minecraft.class_1309;

/**
 * A style brain's read of the fight, refreshed once a tick: how far the target is, how long ago
 * the champion was hit, how long ago the target swung or defended, and whether it is blocking.
 * The time counters count ticks and stop at {@link #LONG_AGO}, which is also their start value.
 */
public class AIStimulus {
    public static final int LONG_AGO = 9999;

    private final ChampionEntity entity;

    public boolean hasTarget;
    /** Distance to the target in blocks; {@code Double.MAX_VALUE} without one. */
    public double targetDistance = Double.MAX_VALUE;
    /** Share of max health left. */
    public float healthPct = 1.0f;
    public int timeSinceLastPlayerAttack = LONG_AGO;
    public int timeSinceLastHit = LONG_AGO;
    public int timeSincePlayerUsedDefensive = LONG_AGO;
    public boolean playerIsBlocking;
    /** The amount of the last hit taken. */
    public float lastDamage;

    public AIStimulus(ChampionEntity entity) {
        this.entity = entity;
    }

    public void refresh() {
        timeSinceLastPlayerAttack = Math.min(LONG_AGO, timeSinceLastPlayerAttack + 1);
        timeSinceLastHit = Math.min(LONG_AGO, timeSinceLastHit + 1);
        timeSincePlayerUsedDefensive = Math.min(LONG_AGO, timeSincePlayerUsedDefensive + 1);
        healthPct = entity.method_6032() / Math.max(1.0f, entity.method_6063());

        class_1309 target = entity.method_5968();
        hasTarget = target != null && target.method_5805();
        if (!hasTarget) {
            targetDistance = Double.MAX_VALUE;
            playerIsBlocking = false;
            return;
        }
        targetDistance = entity.method_5739(target);
        // A swinging arm counts as an attack for as long as the swing lasts.
        if (target.field_6252) {
            timeSinceLastPlayerAttack = 0;
        }
        playerIsBlocking = target.method_6039();
        if (playerIsBlocking) {
            timeSincePlayerUsedDefensive = 0;
        }
    }

    public void notifyDamage(float amount) {
        timeSinceLastHit = 0;
        lastDamage = amount;
    }
}
