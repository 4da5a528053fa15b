/*
 * Chases the current target while it is alive and the boss is not staggered. Each tick the boss
 * looks at the target. Inside standoff scaled by closeInFactor it halts navigation. Otherwise it
 * re-issues a path at baseSpeed times urgency every REPATH_INTERVAL ticks. Subclasses override
 * urgency and closeInFactor to change pace and hold distance.
 */
package com.midadex.guardians.boss.common;

import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;

/**
 * Baseline pursuit: close the distance to the target, hold at {@code standoff}, and keep looking at
 * the target.
 */
public class BossPursueGoal extends class_1352 {

    private static final int REPATH_INTERVAL = 10;                    // 0.5 s

    protected final GuardianBossEntity boss;
    private final double baseSpeed;
    private final double standoff;

    /**
     * Zero at start, so the first tick out of range decrements to -1 and paths immediately.
     */
    private int repathCooldown = 0;

    public BossPursueGoal(GuardianBossEntity boss, double baseSpeed, double standoff) {
        this.boss = boss;
        this.baseSpeed = baseSpeed;
        this.standoff = standoff;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = this.boss.method_5968();
        return target != null && target.method_5805() && !this.boss.isStaggered();
    }

    @Override
    public boolean method_6266() {
        // Uses the start condition, so the goal drops once the target dies or the boss is
        // staggered.
        return this.method_6264();
    }

    @Override
    public void method_6269() {
        this.repathCooldown = 0;
    }

    @Override
    public void method_6270() {
        this.boss.method_5942().method_6340();
    }

    /**
     * Multiplies baseSpeed for each repath, e.g. 1.0 times 1.2 gives a path speed of 1.2.
     */
    protected double urgency() {
        return 1.0;
    }

    protected double closeInFactor() {
        return 1.0;
    }

    @Override
    public void method_6268() {
        class_1309 target = this.boss.method_5968();
        if (target == null) {
            return;
        }

        this.boss.method_5988().method_6226(target, 30.0F, 30.0F);
        double distance = this.boss.horizontalDistanceToTarget();
        // Subclasses can scale the hold distance through closeInFactor.
        if (distance <= this.standoff * this.closeInFactor()) {
            // Returns before the cooldown decrement, so the repath countdown freezes while the
            // boss holds position.
            this.boss.method_5942().method_6340();
            return;
        }

        if (--this.repathCooldown <= 0) {
            this.repathCooldown = REPATH_INTERVAL;
            this.boss.method_5942().method_6335(target, this.baseSpeed * this.urgency());
        }
    }
}
