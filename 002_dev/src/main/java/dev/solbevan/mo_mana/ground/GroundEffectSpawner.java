package dev.solbevan.mo_mana.ground;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/** Makes ground fields on the server and tells the players nearby. */
public final class GroundEffectSpawner {
    /** Players this far beyond a field's edge still receive it. */
    private static final double SEND_RANGE = 128.0D;

    private GroundEffectSpawner() {}

    public static void ground(class_3218 level, class_243 center, double radius, int ticks, GroundEffectType type) {
        ground(level, center, radius, ticks, type, null);
    }

    /** Turns the surface around {@code center} into {@code type} for {@code ticks}; {@code spare} is never harmed by it. */
    public static void ground(class_3218 level, class_243 center, double radius, int ticks, GroundEffectType type,
                              @Nullable class_1297 spare) {
        int life = groundLife(type, ticks);
        if (!enabled() || life <= 0) return;
        spawn(level, center, radius, type, null, life, 0, spare == null ? null : spare.method_5667());
    }

    /** A cloud over the area for {@code cloudTicks}, leaving its ground under it for {@code groundTicks} more. */
    public static void cloud(class_3218 level, class_243 center, double radius, int cloudTicks, int groundTicks, CloudType cloud) {
        if (!enabled() || cloudTicks <= 0) return;
        spawn(level, center, radius, cloud.ground(), cloud, cloudTicks + Math.max(0, groundLife(cloud.ground(), groundTicks)),
                cloudTicks, null);
    }

    /** Charges the wet ground and water around {@code center} for {@code ticks}; dry ground is left alone. */
    public static void energize(class_3218 level, class_243 center, double radius, int ticks) {
        if (!enabled() || ticks <= 0) return;
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        class_2338 origin = SurfaceFlood.ground(level, center);
        if (origin == null) return;
        long now = level.method_8510();
        List<SurfaceFlood.Cell> wet = new ArrayList<>();
        for (SurfaceFlood.Cell cell : SurfaceFlood.flood(level, origin, Math.min(radius, cfg.maxRadius), cfg.maxCells)) {
            if (isWet(level, origin, cell, now)) wet.add(cell);
        }
        if (wet.isEmpty()) return;
        publish(level, new GroundField(GroundEffectType.DESTABILIZED, null, surfaceCenter(center, origin),
                Math.min(radius, cfg.maxRadius), origin, wet, rings(wet, cfg.cellIntervalTicks), now, ticks, 0, null));
    }

    /** Freezes a Frost Rush track, each cell as the rush reaches it; the caster is spared. */
    public static void frostPath(class_3218 level, FrostPath.Path path, int ticks, class_1309 caster) {
        if (!enabled() || ticks <= 0 || path.cells().isEmpty()) return;
        publish(level, new GroundField(GroundEffectType.FROZEN, null, path.center(), path.length() / 2.0D + 1.0D,
                path.origin(), path.cells(), path.arrivals(), level.method_8510(), ticks, 0, caster.method_5667()));
    }

    private static void spawn(class_3218 level, class_243 center, double radius, GroundEffectType type,
                              @Nullable CloudType cloud, int lifeTicks, int cloudTicks, @Nullable UUID spared) {
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        class_2338 origin = SurfaceFlood.ground(level, center);
        if (origin == null) return;
        double reach = Math.min(radius, cfg.maxRadius);
        List<SurfaceFlood.Cell> cells = SurfaceFlood.flood(level, origin, reach, cfg.maxCells);
        if (cells.isEmpty()) return;
        publish(level, new GroundField(type, cloud, surfaceCenter(center, origin), reach, origin, cells,
                rings(cells, cfg.cellIntervalTicks), level.method_8510(), lifeTicks, cloudTicks, spared));
    }

    private static void publish(class_3218 level, GroundField field) {
        GroundEffects.add(level, field);
        GroundEffectS2CPayload payload = GroundEffectS2CPayload.of(field, level.method_8510());
        for (class_3222 player : Watchers.around(level, field.center(), SEND_RANGE + field.radius())) {
            NetworkManager.sendToPlayer(player, payload);
        }
    }

    /** Wet fields last {@code groundEffects.wetDurationMultiplier} times as long: water lingers. */
    private static int groundLife(GroundEffectType type, int ticks) {
        return type == GroundEffectType.WET
                ? (int) (ticks * Math.max(0.0D, MoManaConfig.get().groundEffects.wetDurationMultiplier)) : ticks;
    }

    /** Cells are reached ring by ring, one ring every {@code groundEffects.cellIntervalTicks}. */
    private static List<Integer> rings(List<SurfaceFlood.Cell> cells, int interval) {
        List<Integer> arrivals = new ArrayList<>(cells.size());
        for (SurfaceFlood.Cell cell : cells) {
            arrivals.add((int) Math.round(Math.sqrt(cell.dx() * cell.dx() + cell.dz() * cell.dz())) * Math.max(0, interval));
        }
        return arrivals;
    }

    /** Water under the surface, or a wet (or charged) field live on it. */
    private static boolean isWet(class_3218 level, class_2338 origin, SurfaceFlood.Cell cell, long now) {
        int x = origin.method_10263() + cell.dx();
        int z = origin.method_10260() + cell.dz();
        double y = origin.method_10264() + cell.surfaceYOffset();
        if (SurfaceFlood.isWater(level.method_8320(new class_2338(x, (int) Math.floor(y) - 1, z)))) return true;
        class_243 at = new class_243(x + 0.5D, y, z + 0.5D);
        List<GroundField> fields = GroundEffects.fields(level);
        synchronized (fields) {
            for (GroundField field : fields) {
                if (field.type().isWater() && field.liveCellAt(now, at) != null) return true;
            }
        }
        return false;
    }

    private static class_243 surfaceCenter(class_243 center, class_2338 origin) {
        return new class_243(center.field_1352, origin.method_10264(), center.field_1350);
    }

    private static boolean enabled() {
        return MoManaConfig.get().groundEffects.enabled;
    }
}
