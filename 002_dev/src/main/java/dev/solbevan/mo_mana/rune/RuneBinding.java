/*
 * Toggles whether a player has a rune bound. The single public entry point checks, in order, that
 * the rune id is registered, that the player is unlocked, and that the rune is known. It then
 * binds or unbinds depending on the current state. Binding is refused while one or fewer families
 * are usable. Unbinding is refused when tattoo use would not fit the reduced room. Both successful
 * paths end in announce, which marks state dirty, syncs it, and tells the player.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Binds and unbinds runes. A rune that is not known cannot be bound; toggling a
 * bound rune unbinds it.
 */
public final class RuneBinding {

    private RuneBinding() {}

    /** Binding requires every rune lineage to be complete. */
    public static boolean unlocked(class_3222 player) {
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // The threshold is recounted from the registry on every call, so each registered terminal
        // rune raises the number of complete families needed.
        return knowledge.completeFamilyCount() >= RuneDefinitionRegistry.terminals().size();
    }

    /** Toggle {@code rune}'s binding: bound becomes unbound and vice versa. */
    public static void toggle(class_3222 player, class_2960 runeId) {
        RuneDefinition rune = RuneDefinitionRegistry.get(runeId);
        // An unregistered id returns with no message at all.
        if (rune == null) return;
        // The lock check runs before the knowledge check, so a locked player gets the lock message
        // even for a rune they do not know.
        if (!unlocked(player)) { reject(player, "message.mo_mana.bind_locked"); return; }
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        if (!knowledge.knowsRune(rune)) {
            reject(player, "message.mo_mana.rune_unknown");
            return;
        }
        if (knowledge.isBound(rune)) unbind(player, knowledge, rune);
        else bind(player, knowledge, rune);
    }

    private static void bind(class_3222 player, RuneKnowledge knowledge, RuneDefinition rune) {
        // With zero or one usable family, binding is refused before knowledge is touched.
        if (knowledge.usableFamilyCount() <= 1) {
            reject(player, "message.mo_mana.bind_last");
            return;
        }
        // When bindRune reports no change, nothing is marked dirty, synced or announced.
        if (!knowledge.bindRune(rune)) return;
        announce(player, knowledge, rune, "message.mo_mana.bind_taken",
                class_124.field_1076, ModSounds.UI_BIND, 1.0f);
    }

    private static void unbind(class_3222 player, RuneKnowledge knowledge, RuneDefinition rune) {
        TattooData tattoos = Tattoos.of(player);
        // Negative config values are clamped to zero, so they cannot loosen the check below.
        int cost = Math.max(0, MoManaConfig.get().tattoos.capacityPerBoundRune);
        // Used must fit within capacity minus cost. For example, with capacity 10 and cost 3, used
        // 8 fails (8 > 7) and used 7 passes.
        if (tattoos.used() > tattoos.capacity() - cost) {
            player.method_7353(class_2561.method_43469("message.mo_mana.unbind_no_room",
                            rune.displayName(), cost, tattoos.used(), tattoos.capacity())
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (!knowledge.unbindRune(rune)) return;
        announce(player, knowledge, rune, "message.mo_mana.unbind_taken",
                class_124.field_1075, ModSounds.UI_UNBIND, 1.0f);
    }

    /**
     * Both callers pass pitch 1.0f. The capacity line is read only after the bind or unbind has
     * already been applied to knowledge.
     */
    private static void announce(class_3222 player, RuneKnowledge knowledge,
                                 RuneDefinition rune, String key,
                                 class_124 colour, class_3414 sound, float pitch) {
        knowledge.markDirty();
        MoManaNetworking.syncRuneKnowledge(player);
        Tattoos.of(player).markDirty();
        TattooData tattoos = Tattoos.of(player);
        player.method_7353(class_2561.method_43469(key,
                        rune.displayName().method_27661().method_27694(s -> s.method_36139(rune.color())))
                .method_27692(colour), false);
        player.method_7353(class_2561.method_43469("message.mo_mana.tattoo_capacity",
                        tattoos.used(), tattoos.capacity())
                .method_27692(class_124.field_1063), true);
        player.method_17356(sound, class_3419.field_15248, 0.7f, pitch);
    }

    /**
     * Rejections carry only the translation key, shown in red with the flag set to true.
     */
    private static void reject(class_3222 player, String key) {
        player.method_7353(class_2561.method_43471(key).method_27692(class_124.field_1061), true);
    }
}
