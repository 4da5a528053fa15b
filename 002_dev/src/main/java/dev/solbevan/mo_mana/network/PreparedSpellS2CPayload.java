package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client: the player's held spell (rune, form, mana, locked tier, recast chain) and how many
 * more wait in the queue. {@link #EMPTY} (no rune) means nothing is held.
 */
public record PreparedSpellS2CPayload(@Nullable class_2960 rune, @Nullable class_2960 form, double committedMana,
                                      @Nullable ManipulationTier lockedTier, int recastChain, int queued) implements class_8710 {
    public static final class_8710.class_9154<PreparedSpellS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("prepared_spell"));

    public static final PreparedSpellS2CPayload EMPTY = new PreparedSpellS2CPayload(null, null, 0.0D, null, 0, 0);

    /** An absent rune or form travels as a false flag; the locked tier as its ordinal plus one (0 = none). */
    public static final class_9139<class_9129, PreparedSpellS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_52964(value.rune() != null);
        if (value.rune() != null) buf.method_10812(value.rune());
        buf.method_52964(value.form() != null);
        if (value.form() != null) buf.method_10812(value.form());
        buf.method_52940(value.committedMana());
        buf.method_10804(value.lockedTier() == null ? 0 : value.lockedTier().ordinal() + 1);
        buf.method_10804(value.recastChain());
        buf.method_10804(value.queued());
    }, buf -> {
        class_2960 rune = buf.readBoolean() ? buf.method_10810() : null;
        class_2960 form = buf.readBoolean() ? buf.method_10810() : null;
        double mana = buf.readDouble();
        int tier = buf.method_10816();
        ManipulationTier[] tiers = ManipulationTier.values();
        ManipulationTier locked = tier <= 0 ? null : tiers[Math.min(tier, tiers.length) - 1];
        return new PreparedSpellS2CPayload(rune, form, mana, locked, buf.method_10816(), buf.method_10816());
    });

    /** Whether a spell is held. */
    public boolean isPresent() {
        return rune != null;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
