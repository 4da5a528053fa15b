// Stand-in for Minecraft's class_1297 (an entity in a world: position, velocity, moving against blocks, tracked data, damage, removal); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private final class_1299<?> type;
    private final class_1937 world;
    private int id;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private boolean invisible;
    private double x, y, z;
    private float yaw, pitch;
    public double field_6014, field_6036, field_5969;
    public float field_5982, field_6004;
    public int field_6012;
    private static long created;
    /**
     * Seeded from a static counter, so entities get the same random sequences on every run, unlike
     * the game's entities, which each take an unseeded random.
     */
    protected final class_5819 field_5974 = class_5819.method_43049(++created * 0x9E3779B97F4A7C15L);
    protected final class_2945 field_6011;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround, noGravity;
    private class_2561 customName;
    private int fireTicks;
    private int frozenTicks;
    public float field_6017;
    public boolean field_5960, field_6037, field_5976, field_5992;
    /** Set when the velocity changed in a way clients must be told of. */
    public boolean field_6007;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56911();
    }

    protected void method_5693(class_2945.class_9222 builder) {
    }

    public class_2945 method_5841() {
        return field_6011;
    }

    protected void method_5749(class_2487 nbt) {
    }

    /** Saves the entity's own data into the compound (what the game writes to disk). */
    public class_2487 method_5647(class_2487 nbt) {
        // Writes only the subclass's own data, unlike the game's entity, which first also stores
        // position, motion, rotation, UUID and its common flags.
        method_5652(nbt);
        return nbt;
    }

    /** Loads the entity's own data from a saved compound. */
    public void method_5651(class_2487 nbt) {
        // Reads only the subclass's own data; position, rotation and UUID are not restored here,
        // unlike in the game.
        method_5749(nbt);
    }

    protected void method_5652(class_2487 nbt) {
    }

    /**
     * Burning here only counts down and hurts every 20 ticks, unlike the game's entity tick, which
     * also puts the fire out in water and skips the hurt in lava.
     */
    public void method_5773() {
        field_6012++;
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        if (fireTicks > 0 && !world.field_9236) {
            if (method_5753()) {
                fireTicks = Math.max(0, fireTicks - 4);
            } else {
                if (fireTicks % 20 == 0) {
                    method_5643(method_48923().method_48794(), 1.0f);
                }
                fireTicks--;
            }
        }
    }

    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_2561 method_5477() {
        return type.method_5897();
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world instanceof class_3218 server ? server.method_8503() : null;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public void method_5650(class_5529 reason) {
        removed = true;
        method_5772();
        if (vehicle != null) {
            vehicle.method_5793(this);
        }
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_7325() {
        return false;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean method_5767() {
        return invisible;
    }

    public boolean method_5756(class_1657 player) {
        return invisible && !player.method_7325();
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, x), lerp(tickDelta, field_6036, y), lerp(tickDelta, field_5969, z));
    }

    public class_243 method_33571() {
        return new class_243(x, y + type.method_18386(), z);
    }

    public class_243 method_5836(float tickDelta) {
        return method_30950(tickDelta).method_1031(0.0, type.method_18386(), 0.0);
    }

    public double method_5707(class_243 to) {
        double dx = to.field_1352 - x, dy = to.field_1351 - y, dz = to.field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_17681() {
        return dimensions != null ? dimensions.width() : type.method_17685();
    }

    public float method_17682() {
        return dimensions != null ? dimensions.height() : type.method_17686();
    }

    private class_4048 dimensions;

    /** The size for a pose; by default the type's. */
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18385(type.method_17685(), type.method_17686());
    }

    /** Measures the hitbox again from method_18377. */
    public void method_18382() {
        dimensions = method_18377(class_4050.field_18076);
    }

    /** Told that a tracked value was set (on either side). */
    public void method_5674(class_2940<?> data) {
    }

    /** Handles a status byte sent for the entity. */
    public void method_5711(byte status) {
    }

    /**
     * Only a removed entity is invulnerable here, unlike the game's entity, which also checks its
     * invulnerable flag and fire damage against fire-immune types.
     */
    public boolean method_5679(class_1282 source) {
        return method_31481();
    }

    public float method_36455() {
        return pitch;
    }

    public boolean method_5799() {
        return method_5721();
    }

    /** Drops the stack as an item entity where this entity stands. */
    public class_1542 method_5775(class_1799 stack) {
        // No pickup delay is set on the dropped item, unlike the game's entity, which gives it the
        // default pickup delay.
        if (stack.method_7960() || world.field_9236) {
            return null;
        }
        class_1542 item = new class_1542(world, x, y, z, stack);
        world.method_8649(item);
        return item;
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /**
     * Only the current angles turn; the previous-tick angles stay put, so the interpolated look
     * eases over the frame, unlike the game, which shifts both by the same amount.
     */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        yaw += (float) cursorDeltaX * 0.15f;
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) cursorDeltaY * 0.15f));
    }

    public float method_5705(float tickDelta) {
        return (float) lerp(tickDelta, field_5982, yaw);
    }

    public float method_5695(float tickDelta) {
        return (float) lerp(tickDelta, field_6004, pitch);
    }

    public class_243 method_5720() {
        return class_243.method_1030(pitch, yaw);
    }

    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(method_5695(tickDelta), method_5705(tickDelta));
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(method_19538());
    }

    public class_238 method_5829() {
        float w = method_17681() / 2;
        return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w);
    }

    public double method_5858(class_1297 other) {
        return method_5707(other.method_19538());
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public float method_5751() {
        return type.method_18386();
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        method_18799(new class_243(x, y, z));
    }

    public void method_5762(double x, double y, double z) {
        method_18799(velocity.method_1031(x, y, z));
    }

    public boolean method_24828() {
        return onGround;
    }

    public float method_49476() {
        return 0.0f;
    }

    public boolean method_5740() {
        return noGravity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public class_5819 method_59922() {
        return field_5974;
    }

    public class_8109 method_48923() {
        return world.method_48963();
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5722(class_1297 other) {
        return false; // no scoreboard teams in this game
    }

    public boolean method_5753() {
        return type.method_19946();
    }

    public void method_5639(int seconds) {
        fireTicks = Math.max(fireTicks, seconds * 20);
    }

    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_30948() {
        return false;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5732() {
        return true;
    }

    /**
     * The range is the average box side times 64 with no render distance multiplier, unlike the
     * game; for a 0.6 by 1.8 box that is 1.0 times 64, so 64 blocks.
     */
    public boolean method_5640(double distanceSquared) {
        class_238 box = method_5829();
        double side = (box.field_1320 - box.field_1323 + box.field_1325 - box.field_1322 + box.field_1324 - box.field_1321) / 3.0;
        double range = (Double.isNaN(side) ? 1.0 : side) * 64.0;
        return distanceSquared < range * range;
    }

    public class_2561 method_5476() {
        return customName != null ? customName : method_5477();
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public void method_5837(class_3222 player) {
    }

    public void method_5742(class_3222 player) {
    }

    public class_3419 method_5634() {
        return class_3419.field_15254;
    }

    /**
     * There is no silent flag here, so the sound always plays, unlike the game's entity, which
     * stays quiet when silent.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        world.method_43128(null, x, y, z, sound, method_5634(), volume, pitch);
    }

    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    /** Moves by the given offset, stopping at solid blocks (unless noclip), and sets the collision and ground flags. */
    public void method_5784(class_1313 type, class_243 movement) {
        // The movement type is ignored, and X is always clipped before Z, unlike the game, which
        // clips the larger horizontal movement first.
        if (field_5960) {
            method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
            return;
        }
        class_238 box = method_5829();
        List<class_238> solids = world.collisions(box.method_1012(movement.field_1352, movement.field_1351, movement.field_1350)
                .method_1014(1.0));
        double dy = clip(solids, box, movement.field_1351, 1);
        box = box.method_989(0, dy, 0);
        double dx = clip(solids, box, movement.field_1352, 0);
        box = box.method_989(dx, 0, 0);
        double dz = clip(solids, box, movement.field_1350, 2);
        float step = method_49476();
        if (step > 0 && (onGround || dy != movement.field_1351 && movement.field_1351 < 0)
                && (dx != movement.field_1352 || dz != movement.field_1350)) {
            class_238 start = method_5829();
            List<class_238> around = world.collisions(start.method_1012(movement.field_1352, step, movement.field_1350).method_1014(1.0));
            double up = clip(around, start, step, 1);
            class_238 raised = start.method_989(0, up, 0);
            double sx = clip(around, raised, movement.field_1352, 0);
            raised = raised.method_989(sx, 0, 0);
            double sz = clip(around, raised, movement.field_1350, 2);
            raised = raised.method_989(0, 0, sz);
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                dx = sx;
                dz = sz;
                dy = up + clip(around, raised, -up + movement.field_1351, 1);
            }
        }
        method_5814(x + dx, y + dy, z + dz);
        field_5976 = dx != movement.field_1352 || dz != movement.field_1350;
        field_5992 = dy != movement.field_1351;
        onGround = field_5992 && movement.field_1351 < 0;
        method_18800(dx != movement.field_1352 ? 0 : velocity.field_1352, field_5992 ? 0 : velocity.field_1351,
                dz != movement.field_1350 ? 0 : velocity.field_1350);
        if (onGround) {
            if (field_6017 > 0) {
                method_5747(field_6017, 1.0f, method_48923().fall());
            }
            field_6017 = 0;
        } else if (dy < 0) {
            field_6017 -= (float) dy;
        }
    }

    private static double clip(List<class_238> solids, class_238 box, double offset, int axis) {
        for (class_238 s : solids) {
            boolean overlapsOther = switch (axis) {
                case 0 -> s.field_1325 > box.field_1322 && s.field_1322 < box.field_1325 && s.field_1324 > box.field_1321 && s.field_1321 < box.field_1324;
                case 1 -> s.field_1320 > box.field_1323 && s.field_1323 < box.field_1320 && s.field_1324 > box.field_1321 && s.field_1321 < box.field_1324;
                default -> s.field_1320 > box.field_1323 && s.field_1323 < box.field_1320 && s.field_1325 > box.field_1322 && s.field_1322 < box.field_1325;
            };
            if (!overlapsOther) {
                continue;
            }
            double lo = axis == 0 ? box.field_1323 : axis == 1 ? box.field_1322 : box.field_1321;
            double hi = axis == 0 ? box.field_1320 : axis == 1 ? box.field_1325 : box.field_1324;
            double sLo = axis == 0 ? s.field_1323 : axis == 1 ? s.field_1322 : s.field_1321;
            double sHi = axis == 0 ? s.field_1320 : axis == 1 ? s.field_1325 : s.field_1324;
            if (offset > 0 && sLo >= hi - 1.0e-7) {
                offset = Math.min(offset, sLo - hi);
            } else if (offset < 0 && sHi <= lo + 1.0e-7) {
                offset = Math.max(offset, sHi - lo);
            }
        }
        return offset;
    }

    public enum class_5529 {
        field_26998, // killed
        field_26999, // discarded
        field_27000, // unloaded to chunk
        field_27001, // unloaded with player
        field_27002  // changed dimension
    }

    private static double lerp(float delta, double from, double to) {
        return from + delta * (to - from);
    }

    /** Sets the entity burning for at least this many ticks; a longer fire is kept. */
    public void method_56073(int ticks) {
        fireTicks = Math.max(fireTicks, ticks);
    }

    public int method_20802() {
        return fireTicks;
    }

    /** In water (rain is not modelled here). */
    public boolean method_5721() {
        // Only the fluid in the block at the entity's block position counts, unlike the game,
        // which tests water over the hitbox and counts rain.
        return world.method_8320(method_24515()).method_26227().method_15767(class_3486.field_15517);
    }

    public void method_32317(int ticks) {
        frozenTicks = ticks;
    }

    public int method_32315() {
        return frozenTicks;
    }

    /** Frozen ticks at which an entity is fully frozen. */
    public int method_32312() {
        return 140;
    }

    public void method_20803(int ticks) {
        fireTicks = ticks;
    }

    public double method_23323(double heightScale) {
        return method_23318() + method_17682() * heightScale;
    }

    public double method_23320() {
        return method_23318() + method_5751();
    }

    private boolean sneaking;

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** In the crouching pose: here the pose follows the sneak flag. */
    public boolean method_18276() {
        return sneaking;
    }

    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public boolean method_5765() {
        return vehicle != null;
    }

    /** Starts riding {@code mount}; refused when already on it, or (unless forced) when it takes no more passengers. */
    public boolean method_5873(class_1297 mount, boolean force) {
        if (mount == vehicle || mount == this || !force && !mount.method_5818(this)) {
            return false;
        }
        if (vehicle != null) {
            vehicle.passengers.remove(this);
        }
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }

    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    public void method_5772() {
        for (class_1297 passenger : List.copyOf(passengers)) {
            method_5793(passenger);
        }
    }

    protected boolean method_5818(class_1297 passenger) {
        return passengers.isEmpty();
    }

    /** A passenger gets off. */
    protected void method_5793(class_1297 passenger) {
        if (passengers.remove(passenger)) {
            passenger.vehicle = null;
        }
    }

    /** Places a passenger: by default on top. */
    protected void method_5865(class_1297 passenger, class_4738 mover) {
        mover.accept(passenger, x, y + method_17682(), z);
    }

    /** After each world tick, passengers follow their vehicle. */
    void positionRider() {
        if (vehicle != null) {
            vehicle.method_5865(this, class_1297::method_5814);
        }
    }

    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    private boolean glowing;

    /**
     * Nothing here sets the flag, so this stays false, unlike the game's entity, which on the
     * client reads its tracked glowing flag.
     */
    public boolean method_5851() {
        return glowing;
    }

    public int method_22861() {
        return 0xFFFFFF;
    }
}
