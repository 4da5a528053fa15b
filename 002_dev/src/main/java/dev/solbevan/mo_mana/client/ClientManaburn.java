/*
 * Keeps a manaburn deadline per entity id: each payload stores the current world time plus its
 * tick count, and burning compares the entity's world time with that deadline. Stale entries are
 * pruned only when a payload arrives.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.network.ManaburnS2CPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Tracks, by entity id, until which game time each entity is under manaburn. Read with {@link #burning}.
 */
public final class ClientManaburn {

    private static final Map<Integer, Long> UNTIL = new HashMap<>();

    private ClientManaburn() {}

    public static void accept(ManaburnS2CPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        long now = client.field_1687.method_8510();
        UNTIL.values().removeIf(t -> t <= now);
        // A repeat payload for the same entity replaces its deadline, so the newest duration wins.
        UNTIL.put(payload.entityId(), now + payload.ticks());
    }

    public static boolean burning(class_1297 entity) {
        Long until = UNTIL.get(entity.method_5628());
        // Strictly less than: ticks 40 arriving at time 100 gives 140, burning through 139.
        return until != null && entity.method_37908().method_8510() < until;
    }

    public static void clear() {
        UNTIL.clear();
    }
}
