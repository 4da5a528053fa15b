package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_8779;

import org.jetbrains.annotations.Nullable;

/**
 * Unlocks stroke C (the recast) once the configured advancement is
 * completed, or always when the all-runes options are on.
 */
public final class RecastUnlock {

    private RecastUnlock() {
    }

    /** The configured unlock advancement, or null when unset/invalid. */
    @Nullable
    public static class_2960 advancementId() {
        String configured = MoManaConfig.get().progression.recastAdvancement;
        // A blank or unparsable id gives null, which disables the advancement route.
        return configured == null || configured.isBlank() ? null : class_2960.method_12829(configured);
    }

    /**
     * Stroke C is on the table when either the all-runes config grants it or
     * the configured advancement is held.
     */
    public static boolean isUnlocked(class_3222 player) {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        // Either all-runes option unlocks the recast without any advancement.
        if (cfg.knowAllRunes || cfg.startWithAllRunes) {
            return true;
        }
        class_2960 id = advancementId();
        if (id == null) {
            return false;
        }
        // An id naming no loaded advancement counts as locked.
        class_8779 advancement = player.field_13995.method_3851().method_12896(id);
        return advancement != null && player.method_14236().method_12882(advancement).method_740();
    }

    /** Advancement completion hook: syncs rune knowledge and announces the recast unlock. */
    public static void onCompleted(class_3222 player, class_8779 advancement) {
        // Does nothing unless this is the configured advancement and the player is now unlocked.
        if (!advancement.comp_1919().equals(advancementId()) || !isUnlocked(player)) {
            return;
        }
        // Sync first so the client knows of stroke C before the announcement.
        MoManaNetworking.syncRuneKnowledge(player);
        announce(player);
    }

    /**
     * Shows the unlock as a title, a chat line and a sound, when discovery
     * announcements are enabled.
     */
    private static void announce(class_3222 player) {
        if (!MoManaConfig.get().progression.announceDiscoveries) {
            return;
        }
        class_2561 name = class_2561.method_43471("rune.mo_mana.recast")
                .method_27692(class_124.field_1065);
        // Timings are sent before the title and subtitle so they apply to them.
        MoManaNetworking.sendVanilla(player, new class_5905(10, 50, 20));
        MoManaNetworking.sendVanilla(player, new class_5904(name));
        MoManaNetworking.sendVanilla(player, new class_5903(
                class_2561.method_43471("message.mo_mana.recast_understood")
                        .method_27692(class_124.field_1080)));
        player.method_7353(class_2561.method_43469("message.mo_mana.rune_learned", name)
                .method_27692(class_124.field_1076), false);
        player.method_17356(ModSounds.CAST_PREPARED, class_3419.field_15248, 0.9f, 1.2f);
    }
}
