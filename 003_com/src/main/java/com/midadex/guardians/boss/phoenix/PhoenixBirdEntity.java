/*
 * Defines a flying minion tied to a phoenix by UUID, with a synced state and charge, a limited
 * lifetime and a claimed station. Its goals run dive, flame and station behaviour at priorities 1
 * to 3. Its target override hands every goal the owner's living target when one exists. Each
 * server tick it counts down its lifetime and removes itself as soon as the owner can no longer be
 * found, while the client only draws charge particles. flyToward and faceToward are the steering
 * steps the goals call, and the owner and remaining lifetime survive saving.
 */
package com.midadex.guardians.boss.phoenix;

import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1331;
import net.minecraft.class_1399;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

/**
 * A short-lived flying minion released by the phoenix.
 */
public class PhoenixBirdEntity extends class_1588 {
    /**
     * Synced by ordinal in the STATE byte, so inserting or reordering constants changes how values
     * decode.
     */
    public enum State {
        /** Travelling to its station. */
        FLYING,
        /** Holding its station. */
        STATION,
        AIM,
        BREATH,
        DIVE,
        DYING
    }

    /** Muzzle offset forward from the body center, along the body yaw. */
    public static final double MUZZLE_FORWARD = 0.76;
    /** Muzzle offset above the body position. */
    public static final double MUZZLE_UP = 0.63;
    /** Lifetime of a bird, in ticks. */
    public static final int PRESSURE_TICKS = 17 * 20;
    /** Hover height above the ground at a station. */
    public static final double HOVER_HEIGHT = 3.4;

    /**
     * Tracked values are sent to clients: the state as a byte ordinal and the charge as an integer
     * percentage from 0 to 100.
     */
    private static final class_2940<Byte> STATE = class_2945.method_12791(PhoenixBirdEntity.class, class_2943.field_13319);
    private static final class_2940<Integer> CHARGE = class_2945.method_12791(PhoenixBirdEntity.class, class_2943.field_13327);

    @Nullable
    private UUID ownerUuid;
    /**
     * Counts down once per server tick from 340; isSpent turns true at 0 and the countdown stops
     * there.
     */
    private int lifeTicks = PRESSURE_TICKS;
    @Nullable
    private class_243 station;

    public PhoenixBirdEntity(class_1299<? extends PhoenixBirdEntity> type, class_1937 world) {
        super(type, world);
        this.method_5875(true);
        this.field_6207 = new class_1331(this, 20, true);
        this.field_6194 = 3;
    }

    public static class_5132.class_5133 createBirdAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 14.0)
                .method_26868(class_5134.field_23721, 2.0)
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23720, 0.6)
                .method_26868(class_5134.field_23717, 32.0)
                .method_26868(class_5134.field_23718, 0.0);
    }

    @Override
    protected class_1408 method_5965(class_1937 world) {
        class_1407 navigation = new class_1407(this, world);
        navigation.method_6332(false);
        navigation.method_6354(false);
        return navigation;
    }

    @Override
    protected void method_5959() {
        // Registered with priorities 1 to 3; the goal selector favours lower numbers when goals
        // compete for the same controls.
        this.field_6201.method_6277(1, new BirdDiveGoal(this));
        this.field_6201.method_6277(2, new BirdFlameGoal(this));
        this.field_6201.method_6277(3, new BirdStationGoal(this));
        this.field_6185.method_6277(1, new class_1399(this));
        // The owner supplies the target; this bird only retaliates on its own.
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // A fresh bird starts FLYING with zero charge.
        builder.method_56912(STATE, (byte) State.FLYING.ordinal());
        builder.method_56912(CHARGE, 0);
    }

    // --- synced state -------------------------------------------------------------

    public State getState() {
        byte ordinal = this.field_6011.method_12789(STATE);
        State[] values = State.values();
        // An ordinal outside the enum, including a negative byte, decodes as FLYING rather than
        // throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : State.FLYING;
    }

    public void setState(State state) {
        this.field_6011.method_12778(STATE, (byte) state.ordinal());
    }

    public float getCharge() {
        return this.field_6011.method_12789(CHARGE) / 100.0F;
    }

    public void setCharge(float charge) {
        // Stored as a truncated percentage clamped to 0..100: setCharge(0.456f) stores 45, which
        // reads back as 0.45; 1.7f stores 100 and -0.2f stores 0.
        this.field_6011.method_12778(CHARGE, class_3532.method_15340((int) (charge * 100.0F), 0, 100));
    }

    /** The station this bird has claimed, or {@code null}. */
    @Nullable
    public class_243 getStation() {
        return this.station;
    }

    public void setStation(@Nullable class_243 station) {
        this.station = station;
    }

    // --- lifetime and ownership ---------------------------------------------------

    public int lifeTicks() {
        return this.lifeTicks;
    }

    /** Whether this bird's lifetime has run out. */
    public boolean isSpent() {
        return this.lifeTicks <= 0;
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    @Nullable
    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    public boolean isOwnedBy(@Nullable class_1297 entity) {
        // False when either side has no UUID.
        return entity != null && this.ownerUuid != null && this.ownerUuid.equals(entity.method_5667());
    }

    @Nullable
    public PhoenixEntity findOwner(class_3218 world) {
        if (this.ownerUuid == null) {
            return null;
        }
        // Resolves the UUID in this world only; an entity that is missing or is not a
        // PhoenixEntity yields null, which the server tick treats as a lost owner.
        return world.method_14190(this.ownerUuid) instanceof PhoenixEntity phoenix ? phoenix : null;
    }

    /**
     * Uses the owner's living target when there is one, otherwise this bird's own.
     */
    @Override
    @Nullable
    public class_1309 method_5968() {
        // On the client this lookup is skipped and the bird's own target is used.
        if (this.method_37908() instanceof class_3218 level) {
            PhoenixEntity owner = this.findOwner(level);
            // An owner target that is not alive is ignored in favour of this bird's own target.
            if (owner != null && owner.method_5968() != null && owner.method_5968().method_5805()) {
                return owner.method_5968();
            }
        }
        return super.method_5968();
    }

    // --- geometry -------------------------------------------------------------------

    /** Where the flame leaves the body, derived from the body yaw. */
    public class_243 muzzlePosition() {
        // With yaw 0 the forward vector is (0, 0, 1), so the muzzle sits 0.76 blocks along +z and
        // 0.63 up; yaw 90 puts it 0.76 blocks along -x.
        double yaw = Math.toRadians(this.field_6283);
        class_243 forward = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
        return this.method_19538().method_1019(forward.method_1021(MUZZLE_FORWARD)).method_1031(0.0, MUZZLE_UP, 0.0);
    }

    // --- flight -----------------------------------------------------------------

    /**
     * Blend the velocity toward a point at a bounded pace.
     */
    public void flyToward(class_243 destination, double speed, double acceleration) {
        class_243 delta = destination.method_1020(this.method_19538());
        double distance = delta.method_1033();
        // Within 0.001 blocks of the destination the velocity is left unchanged.
        if (distance < 1.0E-3) {
            return;
        }
        // Full speed when far; slows down within four steps of the destination.
        class_243 wanted = delta.method_1021(speed / Math.max(distance, speed * 4.0));
        class_243 current = this.method_18798();
        // Each axis moves the given fraction of the way from the current velocity to the wanted
        // one, so an acceleration of 0.14 closes 14 percent of the gap per call.
        this.method_18800(
                class_3532.method_16436(acceleration, current.field_1352, wanted.field_1352),
                class_3532.method_16436(acceleration, current.field_1351, wanted.field_1351),
                class_3532.method_16436(acceleration, current.field_1350, wanted.field_1350));
    }

    /**
     * Turn the body toward a point, by at most {@code degreesPerTick} per call.
     */
    public void faceToward(class_243 point, float degreesPerTick) {
        double dx = point.field_1352 - this.method_23317();
        double dz = point.field_1350 - this.method_23321();
        // A point almost directly above or below leaves the yaw unchanged.
        if (dx * dx + dz * dz < 1.0E-6) {
            return;
        }
        // Subtracting 90 degrees converts the atan2 angle to the yaw that muzzlePosition's forward
        // vector (-sin, 0, cos) points along, so a point on +z gives yaw 0.
        float wanted = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float delta = class_3532.method_15393(wanted - this.field_6283);
        // The difference is wrapped the short way round and clamped: turning from yaw 0 toward 40
        // at 11 per tick reaches 11, 22, 33, then 40.
        float turned = this.field_6283 + class_3532.method_15363(delta, -degreesPerTick, degreesPerTick);
        this.method_36456(turned);
        // The same angle is written through method_36456 and to both yaw fields, so
        // muzzlePosition, which reads field_6283, follows the turn at once.
        this.field_6283 = turned;
        this.field_6241 = turned;
    }

    // --- update -----------------------------------------------------------------

    @Override
    public void method_5773() {
        super.method_5773();
        // The client only draws charge particles; lifetime, owner checks and trail particles run
        // on the server.
        if (this.method_37908().method_8608()) {
            this.clientEffects();
            return;
        }
        class_3218 world = (class_3218) this.method_37908();
        if (this.lifeTicks > 0) {
            // Stops at 0; BirdStationGoal reads isSpent to stop holding a station.
            this.lifeTicks--;
        }
        // The owner is looked up every tick; once it is gone or no longer a PhoenixEntity, the
        // bird is removed at once.
        if (this.findOwner(world) == null) {
            this.deactivate(world);
            return;
        }
        // Trail particles appear every third tick, except while diving or dying.
        if (this.getState() != State.DIVE && this.getState() != State.DYING && this.field_6012 % 3 == 0) {
            world.method_14199(class_2398.field_27783, this.method_23317(), this.method_23318() - 0.15, this.method_23321(), 1, 0.1, 0.02, 0.1, 0.0);
        }
    }

    private void clientEffects() {
        float charge = this.getCharge();
        // The chance of a particle each tick equals the charge: about every other tick at 0.5, and
        // none at or below 0.05.
        if (charge > 0.05F && this.field_5974.method_43057() < charge) {
            class_243 muzzle = this.muzzlePosition();
            this.method_37908().method_8406(class_2398.field_11240,
                    muzzle.field_1352 + (this.field_5974.method_43058() - 0.5) * 0.2,
                    muzzle.field_1351 + (this.field_5974.method_43058() - 0.5) * 0.2,
                    muzzle.field_1350 + (this.field_5974.method_43058() - 0.5) * 0.2,
                    0.0, 0.01, 0.0);
        }
    }

    /** The owner is gone: play a puff of smoke and remove the body. */
    public void deactivate(class_3218 world) {
        world.method_14199(class_2398.field_11251, this.method_23317(), this.method_23318(), this.method_23321(), 14, 0.25, 0.25, 0.25, 0.02);
        world.method_8396(null, this.method_24515(), class_3417.field_15102, class_3419.field_15251, 0.6F, 1.4F);
        this.method_31472();
    }

    // --- death ------------------------------------------------------------------

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        if (this.method_37908() instanceof class_3218 world) {
            world.method_14199(class_2398.field_11239, this.method_23317(), this.method_23318(), this.method_23321(), 8, 0.2, 0.2, 0.2, 0.0);
            world.method_14199(class_2398.field_11251, this.method_23317(), this.method_23318(), this.method_23321(), 20, 0.3, 0.3, 0.3, 0.03);
        }
    }

    // --- persistence ------------------------------------------------------------

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The owner tag is omitted when no owner was set, and reading leaves ownerUuid untouched
        // when the tag is absent.
        if (this.ownerUuid != null) {
            nbt.method_25927("Owner", this.ownerUuid);
        }
        nbt.method_10569("LifeTicks", this.lifeTicks);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("Owner")) {
            this.ownerUuid = nbt.method_25926("Owner");
        }
        // A missing LifeTicks tag restores the full 340-tick lifetime.
        this.lifeTicks = nbt.method_10545("LifeTicks") ? nbt.method_10550("LifeTicks") : PRESSURE_TICKS;
    }

    @Override
    public boolean method_5753() {
        return true; // fire immune
    }

    @Override
    public boolean method_5740() {
        return true;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5931() {
        return false;
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        return false;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Damage whose source reports a GuardianBossEntity or another PhoenixBirdEntity as its
        // entity is refused with false, so bosses and other birds cannot hurt this bird.
        if (source.method_5529() instanceof GuardianBossEntity || source.method_5529() instanceof PhoenixBirdEntity) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_14734;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_26960;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_15102;
    }

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
    }
}
