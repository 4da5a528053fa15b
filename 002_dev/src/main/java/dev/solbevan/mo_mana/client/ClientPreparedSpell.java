package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import org.jetbrains.annotations.Nullable;

/** The client's copy of the spell the local player holds, and how many more wait in the queue. */
public final class ClientPreparedSpell {
    private static PreparedSpellS2CPayload held = PreparedSpellS2CPayload.EMPTY;

    private ClientPreparedSpell() {
    }

    public static void update(PreparedSpellS2CPayload payload) {
        held = payload;
    }

    public static boolean isPresent() {
        return held.isPresent();
    }

    /** The held rune, or {@code null} when nothing is held or the id is unknown here. */
    public static @Nullable RuneDefinition rune() {
        return held.rune() == null ? null : RuneDefinitionRegistry.get(held.rune());
    }

    public static @Nullable SpellForm form() {
        return held.form() == null ? null : SpellFormRegistry.get(held.form());
    }

    public static double committedMana() {
        return held.committedMana();
    }

    /** The tier fixed when the spell was prepared (recasts keep theirs), or {@code null}. */
    public static @Nullable ManipulationTier lockedTier() {
        return held.lockedTier();
    }

    public static int recastChain() {
        return held.recastChain();
    }

    public static int queuedCount() {
        return held.queued();
    }
}
