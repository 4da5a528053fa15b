package dev.solbevan.mo_mana.runespell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

/**
 * Per-world collection of active rune spells.
 */
public final class RuneSpells {
    private static final Map<class_1937, List<RuneSpell>> RUNES = Collections.synchronizedMap(new WeakHashMap<>());

    /** How far inside a prison's radius its captives are held. */
    private static final double WALL_MARGIN = 0.3;

    private RuneSpells() { }

    public static List<RuneSpell> of(class_1937 world) {
        // Creating on demand means callers that only read should use snapshot or get, which do not
        // leave empty lists behind.
        return RUNES.computeIfAbsent(world, w -> new ArrayList<>());
    }

    /** A copy safe to iterate while zones are added and removed. */
    public static List<RuneSpell> snapshot(class_1937 world) {
        List<RuneSpell> list = RUNES.get(world);
        // Returns an immutable empty list when there is nothing; callers must not add to it.
        if (list == null || list.isEmpty()) return List.of();
        // The synchronized map does not guard its values, so each list is locked on its own while
        // it is copied or changed.
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    public static void add(class_1937 world, RuneSpell rune) {
        List<RuneSpell> list = of(world);
        synchronized (list) {
            list.add(rune);
        }
    }

    /** Removes the rune with this id, returning it (null if there is none). */
    @Nullable
    public static RuneSpell remove(class_1937 world, int id) {
        List<RuneSpell> list = RUNES.get(world);
        if (list == null) return null;
        synchronized (list) {
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).id() == id) return list.remove(i);
            return null;
        }
    }

    public static void clear(class_1937 world) {
        List<RuneSpell> list = RUNES.get(world);
        if (list != null) synchronized (list) {
            list.clear();
        }
    }

    /**
     * Keeps a mob-anchored zone with its host: moves the horizontal center to the host, sets the
     * height to the ground under it, and detaches when the host is gone or the follow time is spent.
     */
    public static void updateAnchor(class_1937 world, RuneSpell rune) {
        // Negative host id means a fixed zone or one already detached.
        if (rune.hostId() < 0) return;
        long now = world.method_8510();
        class_1297 host = world.method_8469(rune.hostId());
        if (host == null || host.method_31481() || !host.method_5805()) {
            rune.detach();
            return;
        }
        // With no ground within reach under the host, the zone keeps its current height.
        class_243 ground = groundBelow(world, host.method_19538(), 6);
        rune.moveTo(new class_243(host.method_23317(),
                ground != null ? ground.field_1351 : rune.center().field_1351, host.method_23321()));
        // Even after its last follow tick, the zone moves one final time before it detaches.
        if (!rune.following(now)) rune.detach();
    }

    /**
     * The first block surface hit straight down from just above {@code from}, within
     * {@code maxDrop}; fluids are ignored. Null if nothing is hit.
     */
    @Nullable
    public static class_243 groundBelow(class_1937 world, class_243 from, double maxDrop) {
        // Starting 0.5 above keeps a body standing on a block face from tracing from inside the
        // block and missing it.
        class_243 start = from.method_1031(0, 0.5, 0);
        class_243 end = from.method_1023(0, maxDrop, 0);
        class_3965 hit = world.method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                class_3726.method_16194()));
        return hit.method_17783() == class_239.class_240.field_1333 ? null : hit.method_17784();
    }

    /**
     * Confines prison captives to the zone's horizontal span: a move is clamped only when it would
     * carry the body past the rim and farther out than it already stands.
     */
    public static class_243 constrainMove(class_1297 body, class_243 movement) {
        List<RuneSpell> list = RUNES.get(body.method_37908());
        // Cheap exits run first, since this is called on every entity move.
        if (list == null || list.isEmpty() || !(body instanceof class_1309) || body.method_7325()) return movement;
        class_243 result = movement;
        // Overlapping prisons clamp in turn, each working on the move left by the one before.
        for (RuneSpell rune : snapshot(body.method_37908()))
            if (rune.kind() == RuneKind.PRISON && rune.contains(body) && !rune.isOwnersSide(body))
                result = holdIn(rune, body.method_19538(), result);
        return result;
    }

    private static class_243 holdIn(RuneSpell rune, class_243 pos, class_243 movement) {
        class_243 c = rune.center();
        // The floor of 0.1 keeps the limit positive when a radius is smaller than the margin.
        double limit = Math.max(0.1, rune.radius() - WALL_MARGIN);
        double nx = pos.field_1352 + movement.field_1352 - c.field_1352;
        double nz = pos.field_1350 + movement.field_1350 - c.field_1350;
        double next = Math.sqrt(nx * nx + nz * nz);
        if (next <= limit) return movement;
        double cx = pos.field_1352 - c.field_1352;
        double cz = pos.field_1350 - c.field_1350;
        double current = Math.sqrt(cx * cx + cz * cz);
        if (next <= current) return movement; // moving inward is always allowed
        // A body already past the limit is held at its current distance rather than pulled inward.
        // For example, with limit 2.7, current 3.0 and next 3.5, scale is 3.0/3.5.
        double edge = Math.max(limit, current);
        double scale = edge / next;
        // Only the horizontal parts are scaled onto the rim circle; vertical movement passes
        // through unchanged.
        return new class_243(c.field_1352 + nx * scale - pos.field_1352, movement.field_1351,
                c.field_1350 + nz * scale - pos.field_1350);
    }
}
