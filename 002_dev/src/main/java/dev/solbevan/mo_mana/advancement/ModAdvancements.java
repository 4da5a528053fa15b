package dev.solbevan.mo_mana.advancement;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

/**
 * The mod's own advancements (data/mo_mana/advancement). Each has one criterion, {@link #CRITERION},
 * with the impossible trigger, so only {@link #grant} completes it.
 */
public final class ModAdvancements {

    /** The single criterion every advancement of the mod declares. */
    public static final String CRITERION = "granted";

    /** Learning a first rune. */
    public static final class_2960 ROOT = MoMana.id("root");
    /** A maximum pool of 500 mana or more. */
    public static final class_2960 MO_MANA_MO_PROBLEMS = MoMana.id("mo_mana_mo_problems");
    /** An empty pool, or one in debt. */
    public static final class_2960 MANALESS_BEHAVIOR = MoMana.id("manaless_behavior");
    /** Casting the magic missile. */
    public static final class_2960 MAGIC_MISSILE = MoMana.id("magic_missile");
    /** Striking two points at least six blocks apart with one spell. */
    public static final class_2960 THINKING_IN_ABSOLUTES = MoMana.id("thinking_in_absolutes");
    /** A meteor touching a sniffer. */
    public static final class_2960 BLAST_FROM_THE_PAST = MoMana.id("blast_from_the_past");
    /** Killing a target from full health with one annihilator beam hit. */
    public static final class_2960 DISINTEGRATED = MoMana.id("disintegrated");

    private ModAdvancements() {
    }

    /**
     * Completes an advancement for a player. Called every tick by some callers, so an unknown id or
     * an advancement already done is a quiet no-op.
     */
    public static void grant(class_3222 player, class_2960 id) {
        class_8779 advancement = player.field_13995.method_3851().method_12896(id);
        if (advancement == null) {
            return;
        }
        class_2985 tracker = player.method_14236();
        if (!tracker.method_12882(advancement).method_740()) {
            tracker.method_12878(advancement, CRITERION);
        }
    }
}
