/*
 * Keeps each player's chosen appearance and whether they were prompted in one Saved object fetched
 * through saved(server), checks choices against AppearanceUnlocks, and pushes Sync and Unlocks
 * payloads to clients. init must run once to wire lifecycle, reload, advancement, join and two
 * client-to-server receivers. choose, joined and dropIfLocked read and write the same Saved
 * collections, then call broadcast, which sends a one-entry partial Sync to every online player.
 * The server field is only set between start and stop, so a data reload with no running server
 * only refreshes the unlock table.
 */
package dev.solbevan.atlasvfx.appearance;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.architectury.utils.Env;
import dev.solbevan.atlasvfx.AtlasVfxConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_4013;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The server side of appearances: persisting who wears what, deciding what a player may wear,
 * and broadcasting the result to every player.
 *
 * <p>Which appearances are locked comes from server data ({@link AppearanceUnlocks}), and only
 * the server checks whether a player has earned one.
 */
public final class AppearanceServer {

    /**
     * saved(server) looks the store up by this name together with TYPE.
     */
    private static final String SAVE = "atlasvfx_appearances";

    /**
     * Pairs the Saved constructor, used when nothing is stored yet, with Saved.read for a stored
     * tag; the third argument is left null.
     */
    private static final class_18.class_8645<Saved> TYPE =
        new class_18.class_8645<>(Saved::new, Saved::read, null);

    /** The running server, so a data reload can update the players already online. */
    private static volatile @Nullable MinecraftServer server;

    private AppearanceServer() {}

    public static void init() {
        if (Platform.getEnvironment() == Env.SERVER) {
            // only a dedicated server registers the server-to-client types here
            NetworkManager.registerS2CPayloadType(AppearancePayloads.Sync.ID, AppearancePayloads.Sync.CODEC);
            NetworkManager.registerS2CPayloadType(AppearancePayloads.Unlocks.ID, AppearancePayloads.Unlocks.CODEC);
        }

        // The field is volatile because the reload listener reads it outside these callbacks, and
        // it is cleared on stop so a reload never touches a stopped server.
        LifecycleEvent.SERVER_STARTED.register(started -> server = started);
        LifecycleEvent.SERVER_STOPPED.register(stopped -> server = null);

        // The unlock table is replaced first; only then, if a server is running, is the per-player
        // work handed to the server thread through execute.
        ReloadListenerRegistry.register(class_3264.field_14190, (class_4013) manager -> {
            AppearanceUnlocks.reload(manager);

            var running = server;
            if (running != null) {
                running.execute(() ->
                    running.method_3760().method_14571().forEach(player -> {
                        sendUnlocks(player);
                        // Runs after sendUnlocks, and both read the freshly reloaded table, so a
                        // choice that became locked is cleared and broadcast as empty.
                        dropIfLocked(player);
                    }));
            }
        });

        PlayerEvent.PLAYER_ADVANCEMENT.register((player, advancement) -> {
            // Only an advancement named by some unlock file triggers a resend, so ordinary
            // advancement progress sends nothing.
            if (AppearanceUnlocks.unlocksAnything(advancement.comp_1919())) {
                sendUnlocks(player);
            }
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, AppearancePayloads.Choose.ID,
            AppearancePayloads.Choose.CODEC,
            (payload, context) -> context.queue(() -> {
                // Work is queued rather than run in the network callback, and a sender that is not
                // a server player is ignored.
                if (context.getPlayer() instanceof class_3222 player) {
                    // An empty Optional becomes null, which choose treats as clearing the
                    // appearance.
                    choose(player, payload.appearance().orElse(null));
                }
            }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, AppearancePayloads.Prompted.ID,
            AppearancePayloads.Prompted.CODEC,
            (payload, context) -> context.queue(() -> {
                if (context.getPlayer() instanceof class_3222 player
                        && player.method_5682() != null) {
                    var saved = saved(player.method_5682());
                    // Set.add returns false for a repeat, so method_80 is only called the first
                    // time a player reports being prompted.
                    if (saved.prompted.add(player.method_5667())) {
                        saved.method_80();
                    }
                }
            }));

        PlayerEvent.PLAYER_JOIN.register(AppearanceServer::joined);
    }

    private static Saved saved(MinecraftServer server) {
        // Callers change the returned choices and prompted collections directly and then call
        // method_80 on it.
        return server.method_30002().method_17983().method_17924(TYPE, SAVE);
    }

    private static void joined(class_3222 player) {
        var server = player.method_5682();
        if (server == null) {
            return;
        }

        boolean enabled = AtlasVfxConfig.appearancesEnabled();
        // Unlocks are sent and a locked choice dropped before the full sync is built, so the sync
        // below cannot carry the joiner's locked choice.
        if (enabled) {
            sendUnlocks(player);
            dropIfLocked(player);
        }

        // Disabled: an empty full sync tells the joiner that nobody wears a character.
        // Enabled: the full sync carries every current choice.
        var all = new LinkedHashMap<UUID, Optional<class_2960>>();
        if (enabled) {
            saved(server).choices.forEach((uuid, id) -> all.put(uuid, Optional.of(id)));
        }

        var saved = saved(server);
        // Example: prompting on, a joiner never prompted and with no saved choice gives true;
        // having been prompted or holding any choice gives false.
        boolean prompt = AtlasVfxConfig.promptOnFirstJoin()
            && !saved.prompted.contains(player.method_5667())
            && !saved.choices.containsKey(player.method_5667());

        // The second flag is true here for a full sync, while broadcast sends false with its
        // single entry.
        send(player, new AppearancePayloads.Sync(enabled, true, prompt, all));

        // Tell every online player what the joiner is wearing.
        var own = enabled ? saved(server).choices.get(player.method_5667()) : null;
        // A joiner without a saved choice, or any joiner on a disabled server, causes no
        // broadcast.
        if (own != null) {
            broadcast(server, player, Optional.of(own));
        }
    }

    static void choose(class_3222 player, @Nullable class_2960 appearance) {
        var server = player.method_5682();
        if (server == null) {
            return;
        }

        // When disabled, only the chooser gets an empty full sync and nothing is saved or
        // broadcast.
        if (!AtlasVfxConfig.appearancesEnabled()) {
            send(player, new AppearancePayloads.Sync(false, true, false, Map.of()));
            return;
        }

        // Null skips the unlock check, so clearing an appearance is always allowed.
        if (appearance != null && !AppearanceUnlocks.unlocked(player, appearance)) {
            // A stale screen may ask for a locked character: answer with the actual unlocks
            // instead of applying it.
            sendUnlocks(player);
            return;
        }

        var saved = saved(server);
        // Null removes the entry; removing a key that is absent changes nothing.
        if (appearance == null) {
            saved.choices.remove(player.method_5667());
        } else {
            saved.choices.put(player.method_5667(), appearance);
        }
        // Any choice, clearing included, marks the player as prompted, so the first-join prompt is
        // not offered again.
        saved.prompted.add(player.method_5667());
        saved.method_80();

        // Optional.ofNullable gives a cleared choice an empty entry in the broadcast.
        broadcast(server, player, Optional.ofNullable(appearance));
    }

    static void sendUnlocks(class_3222 player) {
        // On an enabled server only, and only to a player whose client has the channel.
        if (AtlasVfxConfig.appearancesEnabled()
                && NetworkManager.canPlayerReceive(player, AppearancePayloads.Unlocks.ID)) {
            // Every requirement is sent, together with the appearances this player has unlocked.
            NetworkManager.sendToPlayer(player, new AppearancePayloads.Unlocks(
                AppearanceUnlocks.requirements(), AppearanceUnlocks.unlockedBy(player)));
        }
    }

    /** Clears the player's choice if it is no longer unlocked for them, and tells everyone. */
    private static void dropIfLocked(class_3222 player) {
        var server = player.method_5682();
        if (server == null || !AtlasVfxConfig.appearancesEnabled()) {
            return;
        }
        var saved = saved(server);
        var wearing = saved.choices.get(player.method_5667());
        // A player with no choice, or one still unlocked, is left alone and nothing is saved.
        if (wearing != null && !AppearanceUnlocks.unlocked(player, wearing)) {
            saved.choices.remove(player.method_5667());
            saved.method_80();
            broadcast(server, player, Optional.empty());
        }
    }

    private static void broadcast(MinecraftServer server, class_3222 chooser,
                                  Optional<class_2960> appearance) {
        // One payload is built and reused for every online player, including the chooser.
        var sync = new AppearancePayloads.Sync(true, false, false, Map.of(chooser.method_5667(), appearance));
        for (var player : server.method_3760().method_14571()) {
            send(player, sync);
        }
    }

    private static void send(class_3222 player, AppearancePayloads.Sync sync) {
        // A client without the Sync channel is skipped instead of being sent a payload.
        if (NetworkManager.canPlayerReceive(player, AppearancePayloads.Sync.ID)) {
            NetworkManager.sendToPlayer(player, sync);
        }
    }

    static final class Saved extends class_18 {

        /**
         * Keyed by player UUID, so each player holds at most one appearance.
         */
        final Map<UUID, class_2960> choices = new HashMap<>();

        /**
         * Players who have been prompted or have chosen at least once.
         */
        final Set<UUID> prompted = new HashSet<>();

        static Saved read(class_2487 tag, class_7225.class_7874 registries) {
            var saved = new Saved();
            var choices = tag.method_10562("choices");
            for (var key : choices.method_10541()) {
                try {
                    // An id that cannot be read comes back null and is skipped; a malformed UUID
                    // key throws IllegalArgumentException, caught below.
                    var id = class_2960.method_12829(choices.method_10558(key));
                    if (id != null) {
                        saved.choices.put(UUID.fromString(key), id);
                    }
                } catch (IllegalArgumentException ignored) {
                    // a malformed key is dropped rather than failing the whole load
                }
            }

            // Type 8 selects a list of string tags, matching the string entries method_75 writes.
            var prompted = tag.method_10554("prompted", 8);
            for (int i = 0; i < prompted.size(); i++) {
                try {
                    saved.prompted.add(UUID.fromString(prompted.method_10608(i)));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return saved;
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            var choices = new class_2487();
            // Written as a compound keyed by UUID string with the id string as value, the layout
            // read expects.
            this.choices.forEach((uuid, id) -> choices.method_10582(uuid.toString(), id.toString()));
            tag.method_10566("choices", choices);

            var prompted = new class_2499();
            this.prompted.forEach(uuid -> prompted.add(class_2519.method_23256(uuid.toString())));
            tag.method_10566("prompted", prompted);
            return tag;
        }
    }
}
