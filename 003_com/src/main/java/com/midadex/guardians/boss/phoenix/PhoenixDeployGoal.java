package com.midadex.guardians.boss.phoenix;

import com.midadex.guardians.registry.ModEntities;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Casts a flock release. The phoenix holds still for 60 ticks and releases birds at tick 34.
 */
public class PhoenixDeployGoal extends class_1352 {
    public static final String ABILITY_ID = "deploy_flock";

    /** Cooldown after a deploy, in ticks. */
    private static final int COOLDOWN_TICKS = 23 * 20;
    /** Birds released per cast. */
    private static final int WAVE_MIN = 2;
    /**
     * With FLOCK_CAP 3, a wave is also trimmed to the room left in the flock.
     */
    private static final int WAVE_MAX = 3;
    /** Maximum live birds per phoenix. It limits creation only; existing birds are never removed. */
    private static final int FLOCK_CAP = 3;
    /** Tick of the cast at which the birds are released. */
    private static final int RELEASE_TICK = 34;
    /**
     * Ticks after RELEASE_TICK up to this value are the wind-down of the cast.
     */
    private static final int TOTAL_TICKS = 60;
    /** Sideways offset of each release port from the body. */
    private static final double ARM_REACH = 2.6;
    /** Height of the release ports above the phoenix's position. */
    private static final double ARM_HEIGHT = 1.9;
    /**
     * The horizontal distance to the target must lie within 5..26 blocks for the cast to start.
     */
    private static final double MIN_RANGE = 5.0;
    private static final double MAX_RANGE = 26.0;

    private final PhoenixEntity phoenix;
    private int ticks = 0;
    private boolean released = false;
    /**
     * Starts true so the goal cannot continue before method_6269 has reset it.
     */
    private boolean done = true;

    public PhoenixDeployGoal(PhoenixEntity phoenix) {
        this.phoenix = phoenix;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = this.phoenix.method_5968();
        if (target == null || !target.method_5805() || this.phoenix.isStaggered()) {
            return false;
        }
        if (!this.phoenix.isReady(ABILITY_ID)) {
            return false;
        }
        if (!(this.phoenix.method_37908() instanceof class_3218 world)) {
            return false;
        }
        if (this.phoenix.flock(world).size() >= FLOCK_CAP) {
            return false;
        }
        double distance = this.phoenix.horizontalDistanceToTarget();
        return distance >= MIN_RANGE && distance <= MAX_RANGE;
    }

    @Override
    public boolean method_6266() {
        // A stagger or the phoenix's death ends the cast early. The cooldown is already spent.
        return !this.done && this.phoenix.method_5805() && !this.phoenix.isStaggered();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        this.ticks = 0;
        this.released = false;
        this.done = false;
        // Stand still for the cast.
        this.phoenix.method_5942().method_6340();
        this.phoenix.playOnce("animation.phoenix.charge", TOTAL_TICKS);
        // The cooldown starts with the cast, even if it is interrupted later.
        this.phoenix.triggerCooldown(ABILITY_ID, COOLDOWN_TICKS);
        this.phoenix.method_37908().method_8396(null, this.phoenix.method_24515(), class_3417.field_23116, class_3419.field_15251, 1.2f, 0.7f);
    }

    @Override
    public void method_6270() {
        this.done = true;
        this.phoenix.releaseAnimation();
    }

    @Override
    public void method_6268() {
        if (!(this.phoenix.method_37908() instanceof class_3218 world)) {
            return;
        }
        ++this.ticks;
        this.phoenix.method_5942().method_6340();
        // Horizontal velocity is cut to 55% every tick; vertical velocity is kept.
        this.phoenix.method_18799(this.phoenix.method_18798().method_18805(0.55, 1.0, 0.55));

        // Port particles every other tick until the birds are released.
        if (!this.released && this.ticks % 2 == 0) {
            for (class_243 port : this.releasePorts()) {
                world.method_14199(class_2398.field_27783, port.field_1352, port.field_1351, port.field_1350, 2, 0.15, 0.15, 0.15, 0.01);
            }
        }
        if (!this.released && this.ticks >= RELEASE_TICK) {
            this.released = true;
            this.release(world);
        }
        if (this.ticks >= TOTAL_TICKS) {
            this.done = true;
        }
    }

    /**
     * Release points on either side of the body, at arm height.
     */
    private List<class_243> releasePorts() {
        double yaw = Math.toRadians(this.phoenix.field_6283);
        // Perpendicular to the body facing. Yaw 0 gives (1, 0, 0), so the ports sit 2.6 blocks out
        // at ±x.
        class_243 left = new class_243(Math.cos(yaw), 0.0, Math.sin(yaw));
        class_243 base = this.phoenix.method_19538().method_1031(0.0, ARM_HEIGHT, 0.0);
        return List.of(base.method_1019(left.method_1021(ARM_REACH)), base.method_1019(left.method_1021(-ARM_REACH)));
    }

    private void release(class_3218 world) {
        // The cap limits creation only; live birds are never removed to make room.
        int wanted = WAVE_MIN + this.phoenix.method_59922().method_43048(WAVE_MAX - WAVE_MIN + 1);
        // The flock is counted again at release because it may have changed during the first 34
        // ticks. Example: 2 live birds allow at most 1 more.
        int count = Math.min(wanted, FLOCK_CAP - this.phoenix.flock(world).size());
        if (count <= 0) {
            return;
        }
        List<class_243> ports = this.releasePorts();
        for (int i = 0; i < count; ++i) {
            // Birds alternate between ports: i = 0 and 2 use the first port, i = 1 uses the
            // second.
            class_243 port = ports.get(i % ports.size());
            // A second bird at the same port sits above the first rather than inside it.
            class_243 spawn = port.method_1031(0.0, (i / ports.size()) * 0.9, 0.0);
            PhoenixBirdEntity bird = new PhoenixBirdEntity(ModEntities.PHOENIX_BIRD, world);
            bird.method_33574(spawn);
            bird.setOwnerUuid(this.phoenix.method_5667());
            bird.method_36456(this.phoenix.field_6283);
            bird.field_6283 = this.phoenix.field_6283;
            bird.field_6241 = this.phoenix.field_6283;
            // Push out and up, away from the phoenix.
            class_243 push = spawn.method_1020(this.phoenix.method_19538()).method_1029().method_1021(0.35);
            bird.method_18800(push.field_1352, 0.18, push.field_1350);
            world.method_8649(bird);
            world.method_14199(class_2398.field_11239, spawn.field_1352, spawn.field_1351, spawn.field_1350, 6, 0.2, 0.2, 0.2, 0.0);
        }
        world.method_8396(null, this.phoenix.method_24515(), class_3417.field_26960, class_3419.field_15251, 1.3f, 0.8f);
        world.method_8396(null, this.phoenix.method_24515(), class_3417.field_14970, class_3419.field_15251, 1.0f, 0.6f);
    }
}
