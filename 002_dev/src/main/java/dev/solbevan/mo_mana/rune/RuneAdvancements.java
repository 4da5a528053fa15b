package dev.solbevan.mo_mana.rune;

import dev.architectury.event.events.common.PlayerEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

import org.jetbrains.annotations.Nullable;

/**
 * Runes bound to vanilla advancements.
 *
 * <p>Bindings are pure config — {@code progression.runeAdvancements} maps a
 * rune entry key to an advancement id; completing that advancement teaches
 * the rune.
 */
public final class RuneAdvancements {

    private RuneAdvancements() {
    }

    // Default bindings shipped with the mod; none for stroke C.
    public static Map<String, String> defaults() {
        // LinkedHashMap keeps insertion order for config output.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("condense",     "minecraft:story/mine_stone");
        map.put("ignite",       "minecraft:story/lava_bucket");
        map.put("liquefy",      "minecraft:husbandry/tactical_fishing");
        map.put("project",      "minecraft:story/enchant_item");
        map.put("extract",      "minecraft:adventure/walk_on_powder_snow_with_leather_boots");
        map.put("mobilize",     "minecraft:adventure/who_needs_rockets");
        map.put("destabilize",  "minecraft:adventure/very_very_frightening");
        return map;
    }

    /** Grants already earned runes to players as they join. */
    public static void registerLifecycleHooks() {
        // Catches advancements earned earlier or while the binding was not configured.
        PlayerEvent.PLAYER_JOIN.register(RuneAdvancements::grantEarned);
    }

    /** The rune an advancement completion grants, when toggled on. */
    @Nullable
    public static RuneDefinition runeFor(class_2960 advancementId) {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        if (!cfg.unlockRunesFromAdvancements) {
            return null;
        }
        for (Map.Entry<String, String> entry : cfg.runeAdvancements.entrySet()) {
            class_2960 configured = class_2960.method_12829(entry.getValue());
            // Unparsable ids in config are skipped rather than failing the whole lookup.
            if (configured != null && configured.equals(advancementId)) {
                RuneDefinition rune = RuneDefinitions.entryFor(entry.getKey());
                if (rune == null) {
                    MoMana.LOGGER.warn("progression.runeAdvancements names unknown rune '{}'.", entry.getKey());
                }
                // The first matching entry decides, even when its rune is unknown and null is
                // returned; later entries for the same advancement are ignored.
                return rune;
            }
        }
        return null;
    }

    /** Advancement completion hook: teaches the bound rune, if any. */
    public static void onCompleted(class_3222 player, class_8779 advancement) {
        RuneDefinition rune = runeFor(advancement.comp_1919());
        if (rune != null) {
            RuneDiscovery.learn(player, rune, RuneDiscovery.Source.DISCOVERED);
        }
    }

    /**
     * Teaches every rune whose bound advancement the player already holds.
     */
    public static void grantEarned(class_3222 player) {
        // The same toggle as runeFor, so join grants and live completions agree.
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        if (!cfg.unlockRunesFromAdvancements) {
            return;
        }
        class_2989 loader = player.field_13995.method_3851();
        for (Map.Entry<String, String> entry : cfg.runeAdvancements.entrySet()) {
            class_2960 id = class_2960.method_12829(entry.getValue());
            if (id == null) {
                continue;
            }
            class_8779 advancement = loader.method_12896(id);
            if (advancement != null
                    && player.method_14236().method_12882(advancement).method_740()) {
                RuneDefinition rune = RuneDefinitions.entryFor(entry.getKey());
                if (rune != null) {
                    // Runs on every join for each held advancement.
                    RuneDiscovery.learn(player, rune, RuneDiscovery.Source.DISCOVERED);
                }
            }
        }
    }
}
