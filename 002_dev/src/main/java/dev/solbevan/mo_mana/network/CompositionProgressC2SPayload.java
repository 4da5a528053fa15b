/*
 * Reports composition progress as three values: a stage ordinal, an optional rune id and a tier
 * ordinal. The nullable rune is encoded behind a boolean presence flag. The wire order is
 * therefore stage, flag, the rune only when present, then tier.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Client → server: how far the composition has come (stage ordinal, chosen rune, tier ordinal). */
public record CompositionProgressC2SPayload(int stage, @Nullable class_2960 rune, int tier) implements class_8710 {
    public static final class_8710.class_9154<CompositionProgressC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("composition_progress"));

    public static final class_9139<class_9129, CompositionProgressC2SPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.stage());
        // The flag goes first so the reader knows whether a rune follows; stage 2 with no rune and
        // tier 1 goes out as 2, false, 1.
        buf.method_52964(value.rune() != null);
        if (value.rune() != null) buf.method_10812(value.rune());
        buf.method_10804(value.tier());
    }, buf -> {
        int stage = buf.method_10816();
        // When the flag is false no rune bytes are consumed, so the tier is read straight after
        // the flag and the stream stays aligned.
        class_2960 rune = buf.readBoolean() ? buf.method_10810() : null;
        return new CompositionProgressC2SPayload(stage, rune, buf.method_10816());
    });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
