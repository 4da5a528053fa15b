/*
 * Moves one bird to a station chosen by BirdStation.choose and holds it there while the bird has a
 * living target and lifetime left. Each tick it picks a station again when its timer runs out or
 * when it has none, and publishes the pick on the bird so other birds' choices avoid it. It then
 * turns the bird toward the target and flies at cruise or hold speed depending on distance.
 * Stopping clears the station on both this goal and the bird.
 */
package com.midadex.guardians.boss.phoenix;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Flies a bird to a hover station around its target and holds it there, facing the target.
 */
public class BirdStationGoal extends class_1352 {
    /** Ticks between station re-evaluations. */
    private static final int RESTATION_INTERVAL = 70;
    /**
     * Within 1.4 blocks of the station the bird counts as arrived and switches to STATION state
     * and hold speed.
     */
    private static final double ARRIVAL = 1.4;
    /** Speed while travelling to the station. */
    private static final double CRUISE_SPEED = 0.42;
    /** Speed while holding the station. */
    private static final double HOLD_SPEED = 0.12;
    /** Per-tick velocity blend toward the wanted velocity. */
    private static final double ACCELERATION = 0.14;
    private static final float TURN_DEGREES = 11.0f;

    private final PhoenixBirdEntity bird;
    @Nullable
    private class_243 station;
    private int restationTimer;

    public BirdStationGoal(PhoenixBirdEntity bird) {
        this.bird = bird;
        // Seeding the countdown with the entity id staggers re-picks across birds; for example, id
        // 145 starts at 5. The first tick still picks at once because station starts null.
        this.restationTimer = bird.method_5628() % RESTATION_INTERVAL;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = this.bird.method_5968();
        return target != null && target.method_5805() && !this.bird.isSpent();
    }

    @Override
    public boolean method_6266() {
        return this.method_6264();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6270() {
        // Release the claimed station so other birds may use it.
        this.station = null;
        this.bird.setStation(null);
    }

    @Override
    public void method_6268() {
        if (!(this.bird.method_37908() instanceof class_3218 level)) {
            return;
        }
        class_1309 target = this.bird.method_5968();
        if (target == null) {
            return;
        }
        // A failed pick still resets the timer, keeping the old station for another 70 ticks; only
        // a goal with no station at all retries every tick.
        if (--this.restationTimer <= 0 || this.station == null) {
            this.restationTimer = RESTATION_INTERVAL;
            class_243 picked = BirdStation.choose(level, this.bird, target, this.nearbyFlock(level));
            if (picked != null) {
                this.station = picked;
                this.bird.setStation(this.station);
            }
        }
        if (this.station == null) {
            return;
        }
        // Face the target whether travelling or holding.
        this.bird.faceToward(target.method_19538(), TURN_DEGREES);
        double distance = this.bird.method_19538().method_1022(this.station);
        boolean arrived = distance <= ARRIVAL;
        this.bird.setState(arrived ? PhoenixBirdEntity.State.STATION : PhoenixBirdEntity.State.FLYING);
        this.bird.flyToward(this.station, arrived ? HOLD_SPEED : CRUISE_SPEED, ACCELERATION);
    }

    private List<PhoenixBirdEntity> nearbyFlock(class_3218 level) {
        // Includes this bird when its owner UUID is set; if that UUID is null no bird matches, so
        // choose sees an empty flock and treats the bird as the only one.
        return level.method_8390(PhoenixBirdEntity.class, this.bird.method_5829().method_1014(24.0), other ->
                !other.method_31481() && other.getOwnerUuid() != null && other.getOwnerUuid().equals(this.bird.getOwnerUuid()));
    }
}
