package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/** Learning runes, and announcing what was learned. */
public final class RuneDiscovery {

    public enum Source {
        COMMAND,
        /** The player's starting runes: learned silently. */
        STARTING,
        DISCOVERED,
        PRACTICE,
        WIZARD,
    }

    private RuneDiscovery() {
    }

    /**
     * Learns {@code rune}. Returns whether it was newly unlocked, so callers
     * can avoid announcing a learning the player already had. A stroke whose
     * earlier stroke is unknown is refused.
     */
    public static boolean learn(class_3222 player, RuneDefinition rune, Source source) {
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // Only UNLOCKED goes on; any other result except a missing prerequisite returns false with
        // no message.
        RuneKnowledge.Unlock result = knowledge.tryUnlock(rune);

        if (result == RuneKnowledge.Unlock.MISSING_PREREQUISITE) {
            RuneDefinition before = rune.requires();
            // Starting runes are refused without a message.
            if (before != null && source != Source.STARTING)
                player.method_7353(class_2561.method_43469("message.mo_mana.stroke_needs",
                        rune.displayName(), before.displayName()).method_27692(class_124.field_1061), true);
            // A refused stroke never marks knowledge dirty or syncs.
            return false;
        }

        if (result != RuneKnowledge.Unlock.UNLOCKED) return false;

        // Dirty and sync come before the announcement, so the client holds the new rune when the
        // title shows.
        knowledge.markDirty();
        MoManaNetworking.syncRuneKnowledge(player);
        announce(player, rune, source);
        // Capacity is granted only on a new unlock, so relearning a known rune earns nothing.
        grantSkin(player, source);
        ModAdvancements.grant(player, ModAdvancements.ROOT);
        return true;
    }

    /**
     * Learning a rune grants tattoo capacity. Marks the player's tattoos dirty
     * and, unless the rune was a starting one, tells the player how much was earned.
     */
    private static void grantSkin(class_3222 player, Source source) {
        int places = MoManaConfig.get().tattoos.capacityPerRune;
        // A capacity of zero or less skips both the dirty mark and the message.
        if (places <= 0) return;
        Tattoos.of(player).markDirty();
        if (source == Source.STARTING
                || !MoManaConfig.get().progression.announceDiscoveries) return;
        player.method_7353(class_2561.method_43469("message.mo_mana.tattoo_capacity_earned",
                places).method_27692(class_124.field_1076), false);
    }

    /** The title, the subtitle, the chat line and the chime for a learned rune. */
    public static void announce(class_3222 player, RuneDefinition rune, Source source) {
        // Starting runes and disabled announcements skip the title, the chat line and the sound.
        if (!MoManaConfig.get().progression.announceDiscoveries || source == Source.STARTING) return;

        // The title timing packet is sent before the title and subtitle so that they use these
        // fade times.
        MoManaNetworking.sendVanilla(player, new class_5905(10, 50, 20));
        MoManaNetworking.sendVanilla(player, new class_5904(
                rune.displayName().method_27661().method_27694(s -> s.method_36139(rune.color()))));
        MoManaNetworking.sendVanilla(player, new class_5903(
                class_2561.method_43471("message.mo_mana.rune_understood").method_27692(class_124.field_1080)));
        player.method_7353(class_2561.method_43469("message.mo_mana.rune_learned",
                rune.displayName().method_27661().method_27694(s -> s.method_36139(rune.color())))
                .method_27692(class_124.field_1076), false);
        player.method_17356(ModSounds.CAST_PREPARED, class_3419.field_15248, 0.9f, 1.2f);
    }

}
