/*
 * Announces to clients that the player with the given entity id released a cast, with its kind,
 * optional rune, tier and catastrophe flag. CODEC serializes the fields in a fixed order that the
 * block decoder mirrors with local variables. The four-argument constructor sets catastrophe to
 * false.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Server → client: a player released a cast. */
public record CastReleaseS2CPayload(int playerId, int kind, @Nullable class_2960 rune, int tier, boolean catastrophe) implements class_8710 {
    public static final class_8710.class_9154<CastReleaseS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("cast_release"));

    public static final class_9139<class_9129, CastReleaseS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.playerId());
        // Kind and tier travel as single bytes and are read back with readByte, which is signed.
        // Values outside -128..127 therefore wrap, so 200 would arrive as -56.
        buf.method_52997(value.kind());
        buf.method_52964(value.rune() != null);
        if (value.rune() != null) buf.method_10812(value.rune());
        buf.method_52997(value.tier());
        buf.method_52964(value.catastrophe());
    }, buf -> {
        int playerId = buf.method_10816();
        int kind = buf.readByte();
        class_2960 rune = buf.readBoolean() ? buf.method_10810() : null;
        int tier = buf.readByte();
        return new CastReleaseS2CPayload(playerId, kind, rune, tier, buf.readBoolean());
    });

    /** Convenience constructor for non-catastrophe casts. */
    public CastReleaseS2CPayload(int playerId, int kind, @Nullable class_2960 rune, int tier) {
        this(playerId, kind, rune, tier, false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
