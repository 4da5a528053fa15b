package dev.solbevan.mo_mana.mana;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.casting.ChargeSessions;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

/**
 * Server-side lifecycle hooks for the mana pool: the regeneration tick,
 * death handling and join synchronization.
 */
public final class ManaManager {

    /**
     * Maximum pool size at or above which the pool milestone advancement is granted.
     */
    private static final double POOL_MILESTONE = 500.0;

    private ManaManager() {}

    /** Server-side mana data for any living entity. */
    public static ManaData of(class_1309 entity) {
        return ((ManaHolder) entity).mo_mana$getManaData();
    }

    /**
     * Whether a caster can commit {@code committed} mana to an action: the
     * amount must be non-negative and within the caster's maximum castable
     * mana.
     */
    public static boolean canCommit(class_1309 entity, double committed) {
        // NaN fails every comparison, so it is rejected explicitly rather than relying on the
        // later check.
        if (committed < 0 || Double.isNaN(committed)) return false;
        // The small epsilon lets a commitment equal to the castable maximum pass despite
        // floating-point rounding in how that maximum was computed.
        return committed <= of(entity).getMaximumCastableMana() + 1.0e-6;
    }

    private static void markPoolMilestones(class_3222 player, ManaData data) {
        if (data.getMaxMana() >= POOL_MILESTONE) {
            ModAdvancements.grant(player, ModAdvancements.MO_MANA_MO_PROBLEMS);
        }
        // Reaching zero or below grants the empty-pool advancement; this runs every tick, so grant
        // is expected to tolerate repeats.
        if (data.getCurrentMana() <= 0) {
            ModAdvancements.grant(player, ModAdvancements.MANALESS_BEHAVIOR);
        }
    }

    /**
     * Regeneration pauses while the player has a pending spell or is
     * channelling one.
     */
    public static boolean regenPaused(class_3222 player) {
        return ServerCastingManager.isSpellPending(player)
                || ChargeSessions.isChanneling(player);
    }

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> {
            // Per player, the freeze state is reconciled before the data ticks, so the tick sees
            // the same paused flag the freeze was set to; the sync is sent only when the tick left
            // the data dirty and the flag is cleared after sending so each change goes out once.
            for (class_3222 player : server.method_3760().method_14571()) {
                ManaData data = of(player);
                boolean paused = regenPaused(player);
                ManaRegenFreeze.reconcile(player, paused);
                data.tick(paused);
                if (data.isDirty()) {
                    MoManaNetworking.syncMana(player);
                    data.clearDirty();
                }
                markPoolMilestones(player, data);
            }
        });

        PlayerEvent.PLAYER_JOIN.register(player -> {
            // Force an initial sync so a fresh client renders real values.
            of(player).markDirty();
        });

        // Carry the pool over to the new player; a clone that does not
        // follow a surviving transfer also applies the death rules.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) -> {
            ManaData newData = of(newPlayer);
            newData.copyFrom(of(oldPlayer));
            // Death rules are applied to the copied pool, so they act on the old player's values
            // rather than the fresh default.
            if (!alive) newData.onDeath();
        });

        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, conqueredEnd, removalReason) -> {
            ManaData data = of(newPlayer);
            // The respawned player gets a full resync since the client may hold stale values from
            // before death.
            data.markDirty();
        });

        // Apply the death rules to a player's pool when they die.
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            // Only server players have their pool reduced on death; other living entities pass
            // through untouched, and the event is never cancelled.
            if (entity instanceof class_3222 player) {
                ManaData data = of(player);
                data.onDeath();
            }
            return EventResult.pass();
        });
    }
}
