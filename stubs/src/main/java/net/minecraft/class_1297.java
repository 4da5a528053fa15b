// Stand-in for Minecraft's class_1297 (an entity in a world); only what this project uses.
package net.minecraft;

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

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public void method_5773() {
        field_6012++;
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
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
        removed = true;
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
        return type.method_17685();
    }

    public float method_17682() {
        return type.method_17686();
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

    public float method_5705(float tickDelta) {
        return (float) lerp(tickDelta, field_5982, yaw);
    }

    public float method_5695(float tickDelta) {
        return (float) lerp(tickDelta, field_6004, pitch);
    }

    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(method_5695(tickDelta), method_5705(tickDelta));
    }

    private static double lerp(float delta, double from, double to) {
        return from + delta * (to - from);
    }
}
