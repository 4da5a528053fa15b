package dev.solbevan.mo_mana.ground;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * One patch of changed ground: its cells spread out from the origin (each arrives at its own tick
 * after the start and lasts {@code lifeTicks} from then), optionally under a cloud for the first
 * {@code cloudTicks}. The same object lives on the server and, rebuilt from a packet, on the client.
 */
public final class GroundField {
    /** How far above the surface a cloud hangs; entities below it are inside. */
    public static final double CLOUD_HEIGHT = 5.0D;
    /** How far below and above a cell's surface a point still stands on it. */
    private static final double BELOW = 0.5D, ABOVE = 1.0D;

    private final GroundEffectType type;
    private final @Nullable CloudType cloud;
    private final class_243 center;
    private final double radius;
    private final class_2338 origin;
    private final List<SurfaceFlood.Cell> cells;
    private final List<Integer> arrivals;
    private final Map<Long, Integer> index = new HashMap<>();
    private final long startTick;
    private final int lifeTicks;
    private final int cloudTicks;
    private final @Nullable UUID spared;
    private final int lastExpiry;

    /** {@code arrivals} holds each cell's arrival tick (after {@code startTick}), in the order of {@code cells}. */
    public GroundField(GroundEffectType type, @Nullable CloudType cloud, class_243 center, double radius, class_2338 origin,
                       List<SurfaceFlood.Cell> cells, List<Integer> arrivals, long startTick, int lifeTicks, int cloudTicks,
                       @Nullable UUID spared) {
        this.type = type;
        this.cloud = cloud;
        this.center = center;
        this.radius = radius;
        this.origin = origin;
        this.cells = List.copyOf(cells);
        this.arrivals = List.copyOf(arrivals);
        this.startTick = startTick;
        this.lifeTicks = lifeTicks;
        this.cloudTicks = cloudTicks;
        this.spared = spared;
        int last = 0;
        for (int i = 0; i < this.cells.size(); i++) {
            SurfaceFlood.Cell cell = this.cells.get(i);
            index.put(SurfaceFlood.key(cell.dx(), cell.dz()), i);
            last = Math.max(last, this.arrivals.get(i) + lifeTicks);
        }
        this.lastExpiry = last;
    }

    public GroundEffectType type() {
        return type;
    }

    @Nullable
    public CloudType cloud() {
        return cloud;
    }

    public class_243 center() {
        return center;
    }

    public double radius() {
        return radius;
    }

    public class_2338 origin() {
        return origin;
    }

    public List<SurfaceFlood.Cell> cells() {
        return cells;
    }

    public List<Integer> arrivals() {
        return arrivals;
    }

    public long startTick() {
        return startTick;
    }

    public int lifeTicks() {
        return lifeTicks;
    }

    public int cloudTicks() {
        return cloudTicks;
    }

    /** Ticks after the start at which the cell is reached. */
    public int arrivalTick(SurfaceFlood.Cell cell) {
        Integer i = index.get(SurfaceFlood.key(cell.dx(), cell.dz()));
        return i == null ? 0 : arrivals.get(i);
    }

    /** Ticks after the start at which the cell is gone again. */
    public int expiryTick(SurfaceFlood.Cell cell) {
        return arrivalTick(cell) + lifeTicks;
    }

    /** The cell covering the world column, or null. */
    @Nullable
    public SurfaceFlood.Cell surfaceAt(int x, int z) {
        Integer i = index.get(SurfaceFlood.key(x - origin.method_10263(), z - origin.method_10260()));
        return i == null ? null : cells.get(i);
    }

    /** World height of a cell's surface. */
    public double surfaceY(SurfaceFlood.Cell cell) {
        return origin.method_10264() + cell.surfaceYOffset();
    }

    public boolean cloudActive(long now) {
        return cloud != null && now - startTick >= 0 && now - startTick < cloudTicks;
    }

    /** Whether the point is under the active cloud, between a covered surface and the cloud. */
    public boolean insideCloud(long now, class_243 pos) {
        if (!cloudActive(now)) return false;
        SurfaceFlood.Cell cell = surfaceAt(class_3532.method_15357(pos.field_1352), class_3532.method_15357(pos.field_1350));
        if (cell == null) return false;
        double y = surfaceY(cell);
        return pos.field_1351 >= y - 1.0D && pos.field_1351 <= y + CLOUD_HEIGHT;
    }

    /** Every cell has expired and the cloud is gone. */
    public boolean isExpired(long now) {
        return now - startTick >= lastExpiry && !cloudActive(now);
    }

    /** The live cell the point stands on, or null. */
    @Nullable
    public SurfaceFlood.Cell liveCellAt(long now, class_243 pos) {
        SurfaceFlood.Cell cell = surfaceAt(class_3532.method_15357(pos.field_1352), class_3532.method_15357(pos.field_1350));
        if (cell == null) return null;
        long age = now - startTick;
        double y = surfaceY(cell);
        boolean live = age >= arrivalTick(cell) && age < expiryTick(cell);
        return live && pos.field_1351 >= y - BELOW && pos.field_1351 <= y + ABOVE ? cell : null;
    }

    /** Whether the field acts on an entity at {@code pos}: it stands on a live cell and is not the one spared. */
    public boolean canHarm(long now, class_243 pos, UUID entity) {
        return !entity.equals(spared) && liveCellAt(now, pos) != null;
    }
}
