/*
 * Tells clients to play a single cast circle flash for an optional rune, a tier, a seed and a
 * catastrophe flag. CODEC writes a presence boolean before the rune, so a null rune costs only
 * that flag, and the decoder reads the fields back in the same order. The three-argument
 * constructor sets catastrophe to false.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Server → client: trigger a one-shot cast circle flash. */
public record CastCircleFlashS2CPayload(@Nullable class_2960 rune, int tier, long seed, boolean catastrophe) implements class_8710 {
    public static final class_8710.class_9154<CastCircleFlashS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("cast_circle_flash"));

    public static final class_9139<class_9129, CastCircleFlashS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        // The decoder reads this flag first and only then the rune, so the encoder and decoder
        // must change together.
        buf.method_52964(value.rune() != null);
        if (value.rune() != null) buf.method_10812(value.rune());
        buf.method_10804(value.tier());
        buf.method_52974(value.seed());
        buf.method_52964(value.catastrophe());
    }, buf -> new CastCircleFlashS2CPayload(
            buf.readBoolean() ? buf.method_10810() : null,
            buf.method_10816(),
            buf.readLong(),
            buf.readBoolean()));

    /** Convenience constructor for non-catastrophe casts. */
    public CastCircleFlashS2CPayload(@Nullable class_2960 rune, int tier, long seed) {
        this(rune, tier, seed, false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
