package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;

import net.minecraft.class_3222;

/** The tattoo capacity a player earns from rune knowledge, at the config's rates. */
public final class TattooCapacity {
    private TattooCapacity() {
    }

    /** Capacity earned per known rune family plus per bound rune, each rate clamped to at least zero. */
    public static int earnedBy(class_3222 player) {
        // Negative config rates count as zero, so capacity never goes below zero; for example, 3
        // families at rate 2 plus 1 bound rune at rate 5 gives 11.
        MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        return knowledge.knownFamilyCount() * Math.max(0, cfg.capacityPerRune)
                + knowledge.boundCount() * Math.max(0, cfg.capacityPerBoundRune);
    }
}
