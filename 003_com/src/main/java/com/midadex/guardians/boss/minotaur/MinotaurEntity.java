/*
 * Defines the boss's base attributes, its goal lists, two synced flags and its per-tick upkeep.
 * ELECTRIFIED is set and cleared by the charge goal and is also cleared here once the boss is
 * nearly still. FRENZIED is set by the frenzy goal and is the only one of the two written to and
 * read from NBT. Both flags, plus the stagger state from the base class, drive particles on the
 * side where method_8608 is true, and owned pylons found through PylonPlacement are expired in
 * despawnOwnedEntities.
 */
package com.midadex.guardians.boss.minotaur;

import com.midadex.guardians.boss.GuardianBossEntity;
import com.midadex.guardians.boss.common.BossSweepGoal;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

/**
 * The Minotaur — a melee boss built around its arc pylons.
 *
 * <p>The kit is the frenzy phase ({@link MinotaurFrenzyGoal}), pylon placement
 * ({@link PylonDeployGoal}), the pylon-hunting charge ({@link MinotaurChargeGoal}), two slams
 * ({@link MinotaurSlamGoal}), three sweeping swings and pursuit, in that priority order.</p>
 */
public class MinotaurEntity extends GuardianBossEntity {
    /**
     * Animation keys handed to playOnce and holdLoop by the goals and returned from
     * locomotionAnimation; the charge and frenzy goals refer to them through these constants.
     */
    public static final String IDLE_CALM = "minotaur.idle_calm";
    public static final String IDLE_HOSTILE = "minotaur.idle";
    public static final String WALK = "minotaur.walking.hostile";
    public static final String CHARGE_WINDUP = "minotaur.charge_windup";
    public static final String CHARGE_RUN = "minotaur.charge_run";
    public static final String CHARGE_STAGGER = "minotaur.charge_stagger";
    public static final String PYLON_PLANT = "minotaur.pylon_plant";
    public static final String SLAM_FORWARD = "minotaur.slam_forward";
    public static final String SLAM_RADIAL = "minotaur.slam";
    public static final String SWING = "minotaur.swing_1";
    public static final String SWING_BACKHAND = "minotaur.swing_backhand";
    public static final String SWING_ADVANCE = "minotaur.swing_advance";
    public static final String FRENZY_WINDUP = "minotaur.frenzy_pass_windup";

    public static final double MELEE_RANGE = 5.5;

    /**
     * Both flags are registered against MinotaurEntity.class and receive their false defaults in
     * method_5693, which has to run before any getter or setter reads them.
     */
    private static final class_2940<Boolean> ELECTRIFIED =
            class_2945.method_12791(MinotaurEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> FRENZIED =
            class_2945.method_12791(MinotaurEntity.class, class_2943.field_13323);

    public MinotaurEntity(class_1299<? extends MinotaurEntity> type, class_1937 world) {
        super(type, world);
        this.field_6194 = 120;
    }

    public static class_5132.class_5133 createMinotaurAttributes() {
        // The field_23721 value of 10.0 is the attribute that MinotaurChargeGoal.impact reads and
        // scales by DAMAGE_COEFF, so an unmodified boss's charge strike deals 14, or 22.4 when
        // electrified.
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 200.0)
                .method_26868(class_5134.field_23721, 10.0)
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23717, 28.0)
                .method_26868(class_5134.field_23718, 0.5)
                .method_26868(class_5134.field_23722, 1.0)
                .method_26868(class_5134.field_23724, 6.0)
                .method_26868(class_5134.field_47761, 1.0);
    }

    @Override
    protected class_1259.class_1260 bossBarColor() {
        return class_1259.class_1260.field_5782;
    }

    @Override
    protected void method_5959() {
        // Lower priority numbers take precedence in the goal selector, so the frenzy preempts
        // pylon deployment, which preempts the charge, and each sweep gets its own id string for
        // its cooldown.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new MinotaurFrenzyGoal(this));
        this.field_6201.method_6277(2, new PylonDeployGoal(this));
        this.field_6201.method_6277(3, new MinotaurChargeGoal(this));
        this.field_6201.method_6277(4, MinotaurSlamGoal.frontalCone(this));
        this.field_6201.method_6277(5, MinotaurSlamGoal.radial(this));
        this.field_6201.method_6277(6, BossSweepGoal.of(this, "swing_advance", SWING_ADVANCE, 120,
                7, 15, 6.5, 40f, 1.05f, 0.45));
        this.field_6201.method_6277(7, BossSweepGoal.of(this, "swing_backhand", SWING_BACKHAND, 90,
                9, 15, 5.5, 50f, 0.95f, 0.0));
        this.field_6201.method_6277(8, BossSweepGoal.of(this, "swing_basic", SWING, 30,
                8, 15, 5.0, 65f, 0.85f, 0.0));
        this.field_6201.method_6277(9, new MinotaurPursueGoal(this));
        this.field_6201.method_6277(10, new class_1361(this, class_1657.class, 16.0f));
        this.field_6201.method_6277(11, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this));
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(ELECTRIFIED, false);
        builder.method_56912(FRENZIED, false);
    }

    public boolean isElectrified() {
        return this.field_6011.method_12789(ELECTRIFIED);
    }

    public void setElectrified(boolean electrified) {
        this.field_6011.method_12778(ELECTRIFIED, electrified);
    }

    public boolean isFrenzied() {
        return this.field_6011.method_12789(FRENZIED);
    }

    public void setFrenzied(boolean frenzied) {
        this.field_6011.method_12778(FRENZIED, frenzied);
    }

    @Override
    protected @Nullable String locomotionAnimation() {
        // A staggered boss yields null; otherwise motion above the 1.0E-3 threshold picks WALK,
        // and standing still picks the hostile idle only while a target is set.
        if (isStaggered()) return null;
        if (method_18798().method_37268() > 1.0E-3) {
            return WALK;
        }
        return method_5968() != null ? IDLE_HOSTILE : IDLE_CALM;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // On the side where method_8608 is true only particles run, so the electrified reset below
        // happens only on the other side.
        if (method_37908().method_8608()) {
            clientEffects();
            return;
        }
        // The charge crackle clears once momentum has bled off.
        if (isElectrified() && !isStaggered()
                && this.method_18798().method_37268() < 1.0E-3) {
            // Uses the same 1.0E-3 threshold as locomotionAnimation, so electrified drops about
            // when walking gives way to idle; a staggered boss is left alone here, which is why
            // crashStagger clears the flag itself.
            setElectrified(false);
        }
    }

    private void clientEffects() {
        // Each effect rolls its own odds per tick: 1 in 2 when electrified, 1 in 4 when frenzied,
        // 1 in 6 when staggered, so several can show at once. Offsets of (random − 0.5) × width
        // keep the particles inside the boss's footprint.
        if (isElectrified() && this.field_5974.method_43048(2) == 0) {
            method_37908().method_8406(class_2398.field_29644,
                    method_23317() + (field_5974.method_43058() - 0.5) * method_17681(),
                    method_23318() + field_5974.method_43058() * method_17682(),
                    method_23321() + (field_5974.method_43058() - 0.5) * method_17681(),
                    (field_5974.method_43058() - 0.5) * 0.1, 0.05, (field_5974.method_43058() - 0.5) * 0.1);
        }
        if (isFrenzied() && this.field_5974.method_43048(4) == 0) {
            method_37908().method_8406(class_2398.field_11251,
                    method_23317() + (field_5974.method_43058() - 0.5) * method_17681(),
                    method_23318() + method_17682() * 0.85,
                    method_23321() + (field_5974.method_43058() - 0.5) * method_17681(),
                    0.0, 0.02, 0.0);
        }
        if (isStaggered() && this.field_5974.method_43048(6) == 0) {
            method_37908().method_8406(class_2398.field_11205,
                    method_23317() + (field_5974.method_43058() - 0.5) * method_17681(),
                    method_23318() + method_17682() * 0.9,
                    method_23321() + (field_5974.method_43058() - 0.5) * method_17681(),
                    0.0, 0.05, 0.0);
        }
    }

    @Override
    protected void despawnOwnedEntities(class_3218 world) {
        // Expires every pylon that PylonPlacement reports as owned by this boss.
        for (MinotaurPylonEntity pylon : PylonPlacement.ownedPylons(world, this)) {
            pylon.expireQuietly();
        }
    }

    protected class_3414 method_5994() {
        return class_3417.field_14639;
    }

    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15007;
    }

    protected class_3414 method_6002() {
        return class_3417.field_15146;
    }

    protected void method_5712(class_2338 pos, class_2680 state) {
        this.method_5783(class_3417.field_14929, 0.6f, 0.8f);
    }

    public boolean method_5810() {
        return false;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Only Frenzied is saved; electrified is not written and starts at its false default after
        // loading.
        nbt.method_10556("Frenzied", isFrenzied());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        setFrenzied(nbt.method_10577("Frenzied"));
    }
}
