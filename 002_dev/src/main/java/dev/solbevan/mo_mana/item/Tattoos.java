package dev.solbevan.mo_mana.item;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * Where a player's tattoos live (on the player, saved with it under {@code MoManaTattoos}), and the
 * server hooks that apply and sync them: on join, every tick when changed, and across respawns
 * ({@code tattoos.loseOnDeath} wipes them on death).
 */
public final class Tattoos {
    private Tattoos() {
    }

    public static TattooData of(class_1657 player) {
        return ((TattooHolder) player).mo_mana$getTattoos();
    }

    public static void registerLifecycleHooks() {
        PlayerEvent.PLAYER_JOIN.register(player -> {
            of(player).markDirty();
            of(player).applyIfDirty();
            MoManaNetworking.sendAllTattooGlows(player);
        });
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) -> {
            TattooData tattoos = of(newPlayer);
            tattoos.copyFrom(of(oldPlayer));
            if (!alive && MoManaConfig.get().tattoos.loseOnDeath) {
                tattoos.clear();
            }
        });
        PlayerEvent.PLAYER_RESPAWN.register((player, conqueredEnd, reason) -> of(player).markDirty());
        TickEvent.SERVER_POST.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                of(player).applyIfDirty();
            }
        });
    }
}
