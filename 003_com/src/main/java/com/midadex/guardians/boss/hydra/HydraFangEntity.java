package com.midadex.guardians.boss.hydra;

import com.midadex.guardians.boss.BossDamage;
import com.midadex.guardians.boss.GuardianBossEntity;
import com.midadex.guardians.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * A fang projectile, two species sharing one body:
 *
 * <ul>
 *   <li><b>Path-following</b> — flies along an {@link OrbitPath}, then holds still at the
 *       path's position for the lock before striking.</li>
 *   <li><b>Conjured</b> — built with a ring slot, radius and height, it has no path. It
 *       circles the owner in a ring, holds its position during the lock, then flies straight
 *       along a direction fixed once at fire time and dissipates after a while.</li>
 * </ul>
 */
public class HydraFangEntity extends class_1297 {

    private static final double HIT_RADIUS = 0.9;
    /**
     * Per-victim wait in ticks after a landed hit, so a fang passing through a target does not hit
     * it every tick.
     */
    private static final int HIT_COOLDOWN = 25;
    /** Ticks of flight before a fang can deal damage. */
    public static final int ARM_TICKS = 4;
    /** Ticks a fang keeps flying after it fires before it dissipates. */
    private static final int FLY_TICKS = 80;

    /**
     * Advanced only on the server and synced, so the client moves through travel, lock and flight
     * on the same ticks.
     */
    private static final class_2940<Integer> FLIGHT_TICKS =
            class_2945.method_12791(HydraFangEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> HEAD_INDEX =
            class_2945.method_12791(HydraFangEntity.class, class_2943.field_13327);

    @Nullable
    private UUID ownerUuid;
    @Nullable
    private OrbitPath path;
    /**
     * For path fangs the lock starts at max(lifeTicks, ORBIT_CONVERT_TICKS), so values below 160
     * have no effect on timing.
     */
    private int lifeTicks = 200;
    private float damage = 5f;
    /** Conjured fangs circle the owner instead of following a path. */
    private static final class_2940<Boolean> VOLLEY_MODE =
            class_2945.method_12791(HydraFangEntity.class, class_2943.field_13323);
    /** This fang's ring slot in thousandths of a turn, synced so the client sees the ring. */
    private static final class_2940<Integer> RING_SLOT =
            class_2945.method_12791(HydraFangEntity.class, class_2943.field_13327);
    /** The entity this fang aims at, or -1 for none. */
    private static final class_2940<Integer> TARGET_ID =
            class_2945.method_12791(HydraFangEntity.class, class_2943.field_13327);
    private double volleyRadius = 3.2;
    private double volleyHeight = 2.6;
    /** Ring spin rate, radians per tick. */
    private double volleyOmega = 0.16;
    /** Where the fang holds during the lock, and the direction it flies once fired. */
    @Nullable
    private class_243 lockedOrigin;
    @Nullable
    private class_243 lockedDirection;
    /**
     * Victim UUID to the field_6012 value at which that victim can be hit again; expired entries
     * are pruned each server tick.
     */
    private final Map<UUID, Integer> hitCooldowns = new HashMap<>();

    public HydraFangEntity(class_1299<? extends HydraFangEntity> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.method_5875(true);
    }

    /** Path-following fang: flies along {@code path}, then locks and strikes. */
    public HydraFangEntity(class_1937 level, GuardianBossEntity owner, OrbitPath path, int headIndex,
                           int lifeTicks, float damage) {
        this(ModEntities.HYDRA_FANG, level);
        this.ownerUuid = owner.method_5667();
        this.path = path;
        this.lifeTicks = lifeTicks;
        this.damage = damage;
        this.field_6011.method_12778(HEAD_INDEX, headIndex);
        this.field_6011.method_12778(VOLLEY_MODE, false);
        // Starting at the path's tick-0 point makes the first travel step's displacement match the
        // path.
        this.method_33574(path.positionAt(0));
    }

    /** Conjured fang: born in ring slot {@code ringSlot} of {@code ringSize} around the owner. */
    public HydraFangEntity(class_1937 level, GuardianBossEntity owner, int ringSlot, int ringSize,
                           double radius, double height, float damage) {
        this(ModEntities.HYDRA_FANG, level);
        this.ownerUuid = owner.method_5667();
        this.damage = damage;
        this.volleyRadius = radius;
        this.volleyHeight = height;
        this.lifeTicks = 167;
        this.field_6011.method_12778(VOLLEY_MODE, true);
        // Head index cycles 0 to 4 across ring slots.
        this.field_6011.method_12778(HEAD_INDEX, ringSlot % 5);
        // Slots 0..ringSize-1 spread evenly over one turn: slot 2 of 5 gives 400, i.e. 0.4 turn;
        // slot 1 of 3 truncates to 333.
        this.field_6011.method_12778(RING_SLOT, (int) (1000.0 * ringSlot / ringSize));
        this.method_33574(ringPosition(owner.method_19538(), 0));
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(FLIGHT_TICKS, 0);
        builder.method_56912(HEAD_INDEX, 0);
        builder.method_56912(VOLLEY_MODE, false);
        builder.method_56912(RING_SLOT, 0);
        // -1 means no aim target; aimDirection returns null for any negative id.
        builder.method_56912(TARGET_ID, -1);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_25928("Owner")) this.ownerUuid = nbt.method_25926("Owner");
        if (nbt.method_10545("Path")) this.path = OrbitPath.fromNbt(nbt.method_10562("Path"));
        // Vanilla integer and float reads yield 0 for a missing key; radius and height fall back
        // to the constructor defaults instead.
        this.lifeTicks = nbt.method_10550("LifeTicks");
        this.damage = nbt.method_10583("Damage");
        this.volleyRadius = nbt.method_10545("VRadius") ? nbt.method_10574("VRadius") : 3.2;
        this.volleyHeight = nbt.method_10545("VHeight") ? nbt.method_10574("VHeight") : 2.6;
        this.field_6011.method_12778(FLIGHT_TICKS, nbt.method_10550("Flight"));
        this.field_6011.method_12778(HEAD_INDEX, nbt.method_10550("Head"));
        this.field_6011.method_12778(VOLLEY_MODE, nbt.method_10577("Volley"));
        this.field_6011.method_12778(RING_SLOT, nbt.method_10550("Slot"));
        if (nbt.method_10545("DirX")) {
            this.lockedDirection = new class_243(nbt.method_10574("DirX"), nbt.method_10574("DirY"), nbt.method_10574("DirZ"));
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        if (ownerUuid != null) nbt.method_25927("Owner", ownerUuid);
        if (path != null) nbt.method_10566("Path", path.toNbt());
        nbt.method_10569("LifeTicks", lifeTicks);
        nbt.method_10548("Damage", damage);
        nbt.method_10549("VRadius", volleyRadius);
        nbt.method_10549("VHeight", volleyHeight);
        nbt.method_10569("Flight", field_6011.method_12789(FLIGHT_TICKS));
        nbt.method_10569("Head", field_6011.method_12789(HEAD_INDEX));
        nbt.method_10556("Volley", field_6011.method_12789(VOLLEY_MODE));
        nbt.method_10569("Slot", field_6011.method_12789(RING_SLOT));
        if (lockedDirection != null) {
            nbt.method_10549("DirX", lockedDirection.field_1352);
            nbt.method_10549("DirY", lockedDirection.field_1351);
            nbt.method_10549("DirZ", lockedDirection.field_1350);
        }
    }

    /** Ticks this fang has existed, synced to the client. */
    public int flightTicks() {
        return field_6011.method_12789(FLIGHT_TICKS);
    }

    public int headIndex() {
        return field_6011.method_12789(HEAD_INDEX);
    }

    public boolean isVolley() {
        return field_6011.method_12789(VOLLEY_MODE);
    }

    /** Lock timings for conjured (volley) fangs. */
    public static final int VOLLEY_SPIN_TICKS = 55;
    public static final int VOLLEY_LOCK_TICKS = 22;
    /** Lock timings for path-following fangs. */
    public static final int ORBIT_CONVERT_TICKS = 160;
    public static final int ORBIT_LOCK_TICKS = 28;

    @Nullable
    public OrbitPath path() {
        return path;
    }

    /** The flight tick at which the lock begins. */
    public int lockStartTick() {
        // Examples: a volley fang locks at 55, fires at 77 and expires at flight 157; a path fang
        // with lifeTicks 200 locks at 200, fires at 228 and expires at 308.
        return isVolley() ? VOLLEY_SPIN_TICKS : Math.max(lifeTicks, ORBIT_CONVERT_TICKS);
    }

    public int lockLengthTicks() {
        return isVolley() ? VOLLEY_LOCK_TICKS : ORBIT_LOCK_TICKS;
    }

    /** The flight tick at which the fang fires. */
    public int fireTick() {
        return lockStartTick() + lockLengthTicks();
    }

    /** True while the fang holds still at its lock position. */
    public boolean isLocked() {
        int flight = flightTicks();
        // The lock covers [lockStart, fireTick); damage is suppressed and the client trail hidden
        // in this window.
        return flight >= lockStartTick() && flight < fireTick();
    }

    /** Sets the entity this fang aims at when it fires. */
    public void setTargetId(int entityId) {
        this.field_6011.method_12778(TARGET_ID, entityId);
    }

    /** The direction to the aimed-at entity's mid-height right now, or null when none is set,
     *  it cannot be found, or it sits at the fang's position. */
    @Nullable
    public class_243 aimDirection() {
        int id = this.field_6011.method_12789(TARGET_ID);
        if (id < 0) {
            return null;
        }
        class_1297 target = this.method_37908().method_8469(id);
        if (target == null) {
            return null;
        }
        class_243 to = target.method_19538().method_1031(0, target.method_17682() * 0.5, 0).method_1020(method_19538());
        // Too short a vector cannot be normalized, so it is treated as no direction.
        return to.method_1027() < 1.0E-6 ? null : to.method_1029();
    }

    public boolean isOwnedBy(@Nullable class_1297 entity) {
        return entity != null && ownerUuid != null && ownerUuid.equals(entity.method_5667());
    }

    /** Removes the fang without particles, sound or damage. */
    public void expireQuietly() {
        this.method_31472();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_1937 level = method_37908();
        boolean client = level.method_8608();
        // Movement runs on both sides from the synced flight count; only the server counts,
        // damages and removes.
        int flight = this.field_6011.method_12789(FLIGHT_TICKS);
        int lockStart = lockStartTick();
        int fireAt = fireTick();
        if (flight < lockStart) {
            travel(flight, client);       // follow the ring or the path
        } else if (flight < fireAt) {
            hold(lockStart, client);      // hold still at the lock position
        } else {
            fly(client);                  // fly along the locked direction
        }

        if (client) {
            clientTrail();
            return;
        }

        class_3218 serverLevel = (class_3218) level;
        // Incremented before any early return, so the synced count keeps advancing on every server
        // tick the fang survives.
        this.field_6011.method_12778(FLIGHT_TICKS, flight + 1);
        // Checked before the lock announcement and damage, so an ownerless fang never strikes on
        // its final tick.
        if (!ownerStillPresent(serverLevel)) {
            dissipate(serverLevel);
            return;
        }
        // Equality fires the lock effects exactly once, on the first locked tick.
        if (flight == lockStart) {
            announceLock(serverLevel);
        }
        if (flight >= fireAt + FLY_TICKS) {   // expire after flying long enough past fire time
            dissipate(serverLevel);
            return;
        }

        // Pruning keeps the map from growing with every victim ever hit.
        hitCooldowns.entrySet().removeIf(entry -> entry.getValue() <= this.field_6012);
        // Fangs can hit both while travelling and after firing, but not in their first ARM_TICKS
        // ticks or during the lock.
        if (flight >= ARM_TICKS && (flight < lockStart || flight >= fireAt)) {
            damageAlongPath(serverLevel);
        }
        if (flight % 2 == 0) {
            serverLevel.method_14199(class_2398.field_28479,
                    method_23317(), method_23318(), method_23321(), 1, 0.08, 0.08, 0.08, 0.0);
        }
    }

    private void travel(int flight, boolean client) {
        if (isVolley()) {
            // Without a found owner the ring fang stays where it is; on the server
            // ownerStillPresent then dissipates it.
            class_1297 owner = ownerUuid == null ? null : findOwner();
            if (owner == null) {
                return;
            }
            class_243 next = ringPosition(owner.method_19538(), flight);
            // Velocity is set to the step just taken so it matches the position jump.
            method_18799(next.method_1020(method_19538()));
            method_33574(next);
            return;
        }
        if (path == null) {
            if (!client) {
                // A path fang without a path is removed on the server; the client waits for that
                // removal.
                this.method_31472();
            }
            return;
        }
        class_243 next = path.positionAt(flight);
        method_18799(next.method_1020(method_19538()));
        method_33574(next);
    }

    /** The lock: the hold position is fixed on the first locked tick (the ring or path
     *  position at lock start) and motion is cleared so the fang stays put. */
    private void hold(int lockStart, boolean client) {
        // Computed once and kept, so later ticks do not drift with the owner or ring.
        if (lockedOrigin == null) {
            if (isVolley()) {
                class_1297 owner = ownerUuid == null ? null : findOwner();
                lockedOrigin = owner != null ? ringPosition(owner.method_19538(), lockStart) : method_19538();
            } else {
                lockedOrigin = path != null ? path.positionAt(lockStart) : method_19538();
            }
        }
        method_18799(class_243.field_1353);
        method_33574(lockedOrigin);
    }

    /** The shot: straight along a direction chosen once on the server — toward the aimed-at
     *  entity if there is one, else the path's heading at lock start, else +Z. */
    private void fly(boolean client) {
        // Only the server picks the direction; a client fang without one moves by its synced
        // velocity.
        if (lockedDirection == null && !client) {
            class_243 live = aimDirection();
            if (live != null) {
                lockedDirection = live;
            } else if (path != null) {
                lockedDirection = path.headingAt(lockStartTick());
            } else {
                lockedDirection = new class_243(0, 0, 1);
            }
            // Marks the velocity for sending, since the client cannot compute lockedDirection
            // itself.
            this.field_6037 = true;   // push the new velocity to the client
        }
        if (lockedDirection != null) {
            method_18799(lockedDirection.method_1021(VOLLEY_SPEED));
            method_33574(method_19538().method_1019(lockedDirection.method_1021(VOLLEY_SPEED)));
        } else if (method_18798().method_1027() > 1.0E-6) {
            method_33574(method_19538().method_1019(method_18798()));
        }
    }

    private static final double VOLLEY_SPEED = 1.45;

    private void announceLock(class_3218 level) {
        level.method_14199(class_2398.field_11207,
                method_23317(), method_23318(), method_23321(), 10, 0.2, 0.2, 0.2, 0.02);
        level.method_8396(null, method_24515(), class_3417.field_14891,
                class_3419.field_15251, 0.9f, 1.7f);
    }

    private class_243 ringPosition(class_243 ownerPos, int spinTick) {
        double slot = this.field_6011.method_12789(RING_SLOT) / 1000.0;
        // Example: slot 400 at spin tick 55 gives 0.4·2π + 55·0.16 ≈ 2.51 + 8.8 = 11.31 rad, about
        // 1.8 turns.
        double angle = slot * Math.PI * 2 + spinTick * volleyOmega;
        return new class_243(ownerPos.field_1352 + Math.cos(angle) * volleyRadius,
                ownerPos.field_1351 + volleyHeight,
                ownerPos.field_1350 + Math.sin(angle) * volleyRadius);
    }

    /** Sets the flight direction: toward the aimed-at entity if there is one, otherwise from
     *  the lock position toward {@code target}. */
    public void fireAt(class_243 target) {
        class_243 live = aimDirection();
        if (live != null) {
            lockedDirection = live;
        } else {
            class_243 from = lockedOrigin != null ? lockedOrigin : method_19538();
            class_243 direction = target.method_1020(from);
            // A target at the lock position gives no direction, so +Z is used.
            lockedDirection = direction.method_1027() < 1.0E-6 ? new class_243(0, 0, 1) : direction.method_1029();
        }
        method_18799(lockedDirection.method_1021(VOLLEY_SPEED));
        this.field_6037 = true;   // push the new velocity to the client
    }

    @Nullable
    private class_1297 findOwner() {
        // The server looks the owner up directly by UUID.
        if (method_37908() instanceof class_3218 serverLevel) {
            return serverLevel.method_14190(ownerUuid);
        }
        // On the client, fall back to scanning the immediate area for the owner.
        for (class_1297 candidate : method_37908().method_8390(GuardianBossEntity.class,
                method_5829().method_1014(24), e -> true)) {
            if (ownerUuid.equals(candidate.method_5667())) {
                return candidate;
            }
        }
        return null;
    }

    private void clientTrail() {
        if (isLocked()) {   // no trail while holding the lock
            return;
        }
        method_37908().method_8406(class_2398.field_11241,
                method_23317() + (field_5974.method_43058() - 0.5) * 0.25,
                method_23318() + (field_5974.method_43058() - 0.5) * 0.25,
                method_23321() + (field_5974.method_43058() - 0.5) * 0.25,
                0, 0, 0);
    }

    private boolean ownerStillPresent(class_3218 level) {
        if (ownerUuid == null) {
            return false;
        }
        class_1297 owner = level.method_14190(ownerUuid);
        return owner != null && owner.method_5805();
    }

    private void damageAlongPath(class_3218 level) {
        // A non-living or missing owner leaves this null, which skips the isValidTarget filter so
        // every living non-boss in range can be hit.
        class_1309 owner = ownerUuid != null && level.method_14190(ownerUuid) instanceof class_1309 living
                ? living : null;
        class_238 sweep = method_5829().method_1014(HIT_RADIUS);
        for (class_1309 victim : level.method_8390(class_1309.class, sweep, class_1309::method_5805)) {
            if (victim instanceof GuardianBossEntity) {
                continue;   // fangs never hurt bosses
            }
            if (owner != null && !BossDamage.isValidTarget(owner, victim)) {
                continue;
            }
            Integer readyAt = hitCooldowns.get(victim.method_5667());
            if (readyAt != null && readyAt > this.field_6012) {
                continue;
            }
            class_1282 source = level.method_48963().method_48831();
            // Only an accepted hit starts the cooldown, so a rejected one is retried next tick.
            if (victim.method_5643(source, damage)) {
                hitCooldowns.put(victim.method_5667(), this.field_6012 + HIT_COOLDOWN);
                level.method_14199(class_2398.field_11205,
                        victim.method_23317(), victim.method_23318() + victim.method_17682() * 0.5, victim.method_23321(),
                        8, 0.2, 0.3, 0.2, 0.1);
                level.method_8396(null, victim.method_24515(), class_3417.field_15151,
                        class_3419.field_15251, 0.7f, 1.4f);
                // Path fangs keep going and may hit several victims in one tick.
                if (isVolley() && lockedDirection != null) {
                    dissipate(level); // a fired volley fang stops at its first hit
                    return;
                }
            }
        }
    }

    private void dissipate(class_3218 level) {
        level.method_14199(class_2398.field_11238, method_23317(), method_23318(), method_23321(), 12, 0.2, 0.2, 0.2, 0.02);
        level.method_8396(null, method_24515(), class_3417.field_14737, class_3419.field_15251, 0.4f, 1.6f);
        this.method_31472();
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5753() {
        return true;
    }

    /**
     * The distance arrives squared, so 4096 is 64 × 64.
     */
    @Override
    public boolean method_5640(double distance) {
        // Render out to 64 blocks.
        return distance < 4096.0;
    }
}
