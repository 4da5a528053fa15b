package dev.solbevan.mo_mana.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Who should receive a packet about an entity or a place. */
public final class Watchers {
    /** How far a player tracks other entities, in blocks (a view distance of 10 chunks). */
    private static final double TRACKING_RANGE = 160.0D;

    private Watchers() {}

    /** Players in the entity's server world that track it; the entity itself is never included. */
    public static Iterable<class_3222> tracking(class_1297 entity) {
        if (!(entity.method_37908() instanceof class_3218 level)) return List.of();
        List<class_3222> out = new ArrayList<>();
        for (class_3222 player : level.method_18456()) {
            if (player != entity && player.method_5858(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                out.add(player);
            }
        }
        return out;
    }

    /** Players in the world within {@code range} blocks of a point. */
    public static Iterable<class_3222> around(class_3218 level, class_243 at, double range) {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 player : level.method_18456()) {
            if (player.method_19538().method_1025(at) <= range * range) out.add(player);
        }
        return out;
    }
}
