package com.midadex.guardians.boss.champion.combat;

import com.midadex.guardians.boss.champion.ChampionEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The champion's attack prototypes by id. The styles register theirs when a brain is built; the
 * client, which builds no brain, looks up the id a {@code SwingPayload} names here to know the
 * volume it should draw.
 */
public final class AttackRegistry {
    private static final Map<String, CombatAction> PROTOTYPES = new LinkedHashMap<>();

    private AttackRegistry() {
    }

    /** Registers an action under its id; the first registration of an id is kept. */
    public static synchronized CombatAction register(CombatAction action) {
        PROTOTYPES.putIfAbsent(action.id(), action);
        return action;
    }

    @Nullable
    public static synchronized CombatAction get(String id) {
        return PROTOTYPES.get(id);
    }

    public static synchronized Map<String, CombatAction> all() {
        return Map.copyOf(PROTOTYPES);
    }

    /** On the client, makes sure the prototypes exist, building them through the champion once. */
    public static void ensureClientPrototypes(ChampionEntity entity) {
        boolean empty;
        synchronized (AttackRegistry.class) {
            empty = PROTOTYPES.isEmpty();
        }
        if (empty) {
            entity.registerAttackPrototypes();
        }
    }
}
