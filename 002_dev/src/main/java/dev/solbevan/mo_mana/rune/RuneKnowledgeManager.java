package dev.solbevan.mo_mana.rune;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.class_3222;

/**
 * A player's rune knowledge: kept on the player (saved with it under {@code MoManaRunes} by
 * ServerPlayerEntityMixin), seeded with the starting runes on first join, carried over on respawn
 * and sent to the client whenever it changed.
 */
public final class RuneKnowledgeManager {

    private RuneKnowledgeManager() {
    }

    public static RuneKnowledge of(class_3222 player) {
        return ((RuneKnowledgeHolder) player).mo_mana$getRuneKnowledge();
    }

    public static boolean knows(class_3222 player, RuneDefinition rune) {
        return of(player).knowsRune(rune);
    }

    public static void registerLifecycleHooks() {
        // Seeding is versioned inside the knowledge, so only a player who was never seeded (or was
        // seeded by an older version) receives the starting runes.
        PlayerEvent.PLAYER_JOIN.register(player -> {
            RuneKnowledge knowledge = of(player);
            knowledge.ensureSeeded();
            MoManaNetworking.syncRuneKnowledge(player);
            knowledge.clearDirty();
        });
        // The respawned or transferred player keeps what the old one knew.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) -> of(newPlayer).copyFrom(of(oldPlayer)));
        // Whatever changed since the last tick (commands, practice, bindings) goes to the client once.
        TickEvent.SERVER_POST.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                RuneKnowledge knowledge = of(player);
                if (knowledge.isDirty()) {
                    MoManaNetworking.syncRuneKnowledge(player);
                    knowledge.clearDirty();
                }
            }
        });
    }
}
