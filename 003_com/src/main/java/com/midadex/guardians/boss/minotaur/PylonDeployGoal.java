package com.midadex.guardians.boss.minotaur;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * The Minotaur plants a pylon. The cast is a plant, not a beam: the Minotaur
 * stands still while the ground opens, a telegraph at the chosen spot shows
 * where the pylon will rise, then the pylon erupts. The Minotaur stays
 * staggerable for the whole cast, and the ability is gated on the same
 * readiness check as every other swing.
 */
public class PylonDeployGoal extends class_1352 {

    public static final String ABILITY_ID = "pylon_deploy";

    /** Cooldown per placement (ticks). */
    private static final int COOLDOWN_TICKS = 260; // 13s
    /** Plant animation before the pylon erupts. */
    private static final int WINDUP_TICKS = 16;
    /** Brief recovery after the plant. */
    private static final int RECOVER_TICKS = 26;

    /** How many pylons the Minotaur keeps standing. Past this, planting a new
     *  one overloads the oldest. */
    private static final int MAX_PYLONS = 4;
    /** Pylon lifespan (ticks). */
    private static final int PYLON_LIFE_TICKS = 400; // 20s

    /** Per-pylon arc damage. */
    private static final float ARC_DAMAGE = 4.0f;

    /** Horizontal range to the target within which the plant may start. */
    private static final double MAX_TARGET_DISTANCE = 24.0;

    private final MinotaurEntity boss;

    private int ticks = 0;
    private boolean placed = false;
    /**
     * done starts true so the cast cannot continue until the start method clears it.
     */
    private boolean done = true;
    @Nullable
    private class_243 site = null;

    public PylonDeployGoal(MinotaurEntity boss) {
        this.boss = boss;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = this.boss.method_5968();
        if (target == null || !target.method_5805()) {
            return false;
        }
        if (this.boss.isStaggered()) {
            return false;
        }
        if (!this.boss.isReady(ABILITY_ID)) {
            return false;
        }
        return this.boss.horizontalDistanceToTarget() <= MAX_TARGET_DISTANCE;
    }

    @Override
    public boolean method_6266() {
        // If this turns false before tick WINDUP_TICKS, the cast ends with no cooldown set and no
        // pylon planted. A stagger during the windup costs the Minotaur only time.
        return !this.done && this.boss.method_5805() && !this.boss.isStaggered();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        this.ticks = 0;
        this.placed = false;
        this.done = false;
        // The stop method clears site, so a null here means choose found no usable spot in the
        // ring.
        if (this.boss.method_37908() instanceof class_3218 level) {
            this.site = PylonPlacement.choose(level, this.boss,
                    PylonPlacement.ownedPylons(level, this.boss));
        }
        this.boss.method_5942().method_6340();
        // The animation length is WINDUP_TICKS + 26 = 42 ticks, which covers the whole cast of
        // windup plus RECOVER_TICKS.
        this.boss.playOnce("minotaur.pylon_plant", WINDUP_TICKS + RECOVER_TICKS);
        this.boss.method_37908().method_8396(null, this.boss.method_24515(), class_3417.field_14733,
                class_3419.field_15251, 0.9f, 1.1f);
    }

    @Override
    public void method_6270() {
        this.done = true;
        this.site = null;
        this.boss.releaseAnimation();
    }

    @Override
    public void method_6268() {
        if (!(this.boss.method_37908() instanceof class_3218 level)) {
            return;
        }

        this.ticks++;
        this.boss.method_5942().method_6340();
        // Horizontal drift is cut to 40% each tick while vertical speed is kept, so the Minotaur
        // settles in place but still falls.
        this.boss.method_18799(this.boss.method_18798().method_18805(0.4, 1.0, 0.4));

        if (this.site != null && !this.placed) {
            // Telegraph: the chosen spot gathers particles during the plant.
            if (this.ticks % 2 == 0) {
                // Particles are spawned on every other tick.
                level.method_14199(class_2398.field_29644, this.site.field_1352, this.site.field_1351 + 0.1,
                        this.site.field_1350, 4, 0.5, 0.05, 0.5, 0.02);
            }
            this.boss.method_5988().method_20248(this.site.field_1352, this.site.field_1351, this.site.field_1350);
        }

        if (!this.placed && this.ticks >= WINDUP_TICKS) {
            this.placed = true;
            // The cooldown starts on the plant tick, not at cast start. It is set even when no
            // site was found.
            this.boss.triggerCooldown(ABILITY_ID, COOLDOWN_TICKS);
            if (this.site != null) {
                this.erupt(level, this.site);
            }
        }

        // With a windup of 16 and recovery of 26, the cast ends on tick 42.
        if (this.ticks >= WINDUP_TICKS + RECOVER_TICKS) {
            this.done = true;
        }
    }

    private void erupt(class_3218 level, class_243 at) {
        // Over the cap, the oldest pylon is overloaded; the new one is always
        // placed.
        List<MinotaurPylonEntity> existing = PylonPlacement.ownedPylons(level, this.boss);
        // ownedPylons sorts by least life left, so index 0 is the pylon closest to expiring. The
        // list is fetched before the new pylon spawns, so a fifth plant sees 4 and overloads one.
        if (existing.size() >= MAX_PYLONS && !existing.isEmpty()) {
            existing.get(0).overload(level);
        }

        MinotaurPylonEntity pylon = new MinotaurPylonEntity(level, at, this.boss, PYLON_LIFE_TICKS, ARC_DAMAGE);
        level.method_8649(pylon);

        level.method_14199(class_2398.field_11236, at.field_1352, at.field_1351 + 0.5, at.field_1350,
                3, 0.3, 0.2, 0.3, 0.0);
        level.method_14199(class_2398.field_29644, at.field_1352, at.field_1351 + 1.0, at.field_1350,
                45, 0.4, 1.2, 0.4, 0.25);
        level.method_8396(null, this.boss.method_24515(), class_3417.field_15152.comp_349(),
                class_3419.field_15251, 0.8f, 0.7f);
        level.method_8396(null, pylon.method_24515(), class_3417.field_14833,
                class_3419.field_15251, 0.9f, 0.8f);
    }
}
