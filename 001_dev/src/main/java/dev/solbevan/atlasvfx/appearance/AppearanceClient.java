/*
 * Keeps the client's copy of appearance state and acts on it. Sync and Unlocks payloads from the
 * server are queued onto the client thread, where they overwrite the choice map, enabled flag,
 * requirement map and unlocked set; leaving a server resets all of them. The registered
 * character-effect provider reads the choice map whenever the effect system asks about a player.
 * The post-tick hook runs the pending prompt countdown and opens the picker on the key. Choose and
 * Prompted payloads go out only when the server can receive them.
 */
package dev.solbevan.atlasvfx.appearance;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.jetbrains.annotations.Nullable;

/**
 * Client state and hooks for the appearance picker: the synced choice map, the
 * open key, character-effect registration, and the server-requested prompt.
 */
public final class AppearanceClient {
    /**
     * Registered in init; tick drains its queued presses.
     */
    public static final class_304 OPEN = new class_304(
            "key.atlasvfx.appearance", class_3675.class_307.field_1668, 79, "key.categories.atlasvfx");

    /** Quiet client ticks required before the prompt opens. */
    static final int QUIET_TICKS = 40;

    /**
     * Player UUID to chosen appearance id; a player with no entry wears the default body.
     */
    private static final Map<UUID, class_2960> CHOICES = new HashMap<>();
    /**
     * Requirements and unlocked are swapped whole by each Unlocks payload and never mutated, so
     * immutable empty defaults are enough.
     */
    private static Map<class_2960, class_2960> requirements = Map.of();
    private static Set<class_2960> unlocked = Set.of();
    private static boolean enabled;
    /**
     * Set only by a full Sync that asks for a prompt while enabled; cleared once the prompt opens
     * or the feature is disabled.
     */
    private static boolean promptPending;
    private static int quiet;

    private AppearanceClient() {
    }

    public static void init() {
        KeyMappingRegistry.register(OPEN);
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, AppearancePayloads.Sync.ID, AppearancePayloads.Sync.CODEC,
                (payload, context) -> context.queue(() -> sync(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, AppearancePayloads.Unlocks.ID, AppearancePayloads.Unlocks.CODEC,
                (payload, context) -> context.queue(() -> {
                    requirements = payload.requirements();
                    unlocked = payload.unlocked();
                }));
        // Clears every piece of synced state so the next server starts from nothing, with no
        // pending prompt.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            CHOICES.clear();
            requirements = Map.of();
            unlocked = Set.of();
            enabled = false;
            promptPending = false;
            quiet = 0;
        });
        ClientTickEvent.CLIENT_POST.register(AppearanceClient::tick);

        // Any entity that is not a player gets null from this provider.
        CharacterEffects.register(entity -> entity instanceof class_1657 player ? effectOf(player) : null);
    }

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Whether {@code appearance} is displayed as locked: its advancement
     * requirement is known and not yet earned. {@code null} always passes.
     */
    public static boolean locked(@Nullable final class_2960 appearance) {
        // Example: with requirements {a -> adv} and unlocked {}, locked(a) is true; once unlocked
        // holds a, or for an appearance with no requirement entry, it is false.
        return appearance != null && requirements.containsKey(appearance) && !unlocked.contains(appearance);
    }

    /** The advancement id an appearance is gated behind, or {@code null} if ungated. */
    @Nullable
    public static class_2960 requirement(@Nullable final class_2960 appearance) {
        return appearance == null ? null : requirements.get(appearance);
    }

    @Nullable
    public static class_2960 choiceOf(final class_1657 player) {
        return CHOICES.get(player.method_5667());
    }

    /** Client request: {@code null} appearance means none (the default body). */
    public static void choose(@Nullable final class_2960 appearance) {
        final class_310 client = class_310.method_1551();
        // Without a local player, or while the server has the feature disabled, the request is
        // dropped silently.
        if (client.field_1724 == null || !enabled) return;
        // If the server has not registered the Choose channel, nothing is sent and the choice is
        // not changed.
        if (NetworkManager.canServerReceive(AppearancePayloads.Choose.ID)) {
            NetworkManager.sendToServer(AppearancePayloads.Choose.of(appearance));
        }
    }

    @Nullable
    private static CharacterEffect effectOf(final class_1657 player) {
        // With the feature off, every player draws the default body; the empty-map check skips the
        // lookup.
        if (!enabled || CHOICES.isEmpty()) return null;
        final Appearance appearance = Appearances.get(CHOICES.get(player.method_5667()));
        return appearance == null ? null : appearance.effect();
    }

    /** The player answered or cancelled the prompt. */
    static void prompted() {
        if (NetworkManager.canServerReceive(AppearancePayloads.Prompted.ID)) {
            NetworkManager.sendToServer(new AppearancePayloads.Prompted());
        }
    }

    private static void sync(final AppearancePayloads.Sync payload) {
        // A full snapshot clears earlier choices before the entries below are applied, and it
        // resets the quiet counter so a new prompt waits the whole period.
        if (payload.full()) {
            CHOICES.clear();
            promptPending = payload.prompt() && payload.enabled();
            quiet = 0;
        }
        enabled = payload.enabled();
        // Deltas: a present id sets that player's choice and an empty one removes it. Example: {A:
        // empty} drops A back to the default body.
        for (final var entry : payload.choices().entrySet()) {
            if (entry.getValue().isPresent()) {
                CHOICES.put(entry.getKey(), entry.getValue().get());
            } else {
                CHOICES.remove(entry.getKey());
            }
        }
    }

    private static void tick(final class_310 client) {
        if (promptPending) waitToPrompt(client);

        // The loop runs until no presses remain, so presses made with no player or with another
        // screen open are used up and lost rather than kept.
        while (OPEN.method_1436()) {
            if (client.field_1724 == null || client.field_1755 != null) continue;
            // When disabled, the key shows the disabled message instead of opening the picker.
            if (!enabled) {
                client.field_1724.method_7353(
                        class_2561.method_43471("atlasvfx.appearance.disabled").method_27692(class_124.field_1080), true);
                continue;
            }
            client.method_1507(new AppearanceScreen(null));
        }
    }

    /** Waits for {@link #QUIET_TICKS} consecutive free client ticks, then prompts. */
    private static void waitToPrompt(final class_310 client) {
        // A disable that arrives while the prompt is waiting cancels it.
        if (!enabled) {
            promptPending = false;
            return;
        }
        // A tick counts as quiet only with a live local player, a loaded level, no open screen and
        // no overlay from method_18506.
        final boolean quietNow = client.field_1724 != null && client.field_1687 != null && client.field_1755 == null
                && client.field_1724.method_5805() && client.method_18506() == null;
        // Any busy tick resets the count. Example: 39 quiet ticks and then a screen opening means
        // 40 more are needed.
        quiet = quietNow ? quiet + 1 : 0;
        // The flag and counter are cleared before the screen opens, so the prompt opens once per
        // request.
        if (quiet >= QUIET_TICKS) {
            promptPending = false;
            quiet = 0;
            client.method_1507(new AppearanceScreen(null, true));
        }
    }
}
