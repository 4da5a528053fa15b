/*
 * Syncs one player's casting pose to clients: stage, whether the cast is held, an optional rune,
 * tier, seed and whether it is charging. CODEC writes the fields in a fixed order, and the decoder
 * reads them back in that order, storing the early ones in locals before building the record.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Server → client: sync a player's casting pose to clients. */
public record CastingPoseS2CPayload(int playerId, int stage, boolean holding, @Nullable class_2960 rune, int tier, long seed, boolean charging) implements class_8710 {
    public static final class_8710.class_9154<CastingPoseS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("casting_pose"));

    public static final class_9139<class_9129, CastingPoseS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.playerId());
        buf.method_10804(value.stage());
        buf.method_52964(value.holding());
        buf.method_52964(value.rune() != null);
        if (value.rune() != null) buf.method_10812(value.rune());
        buf.method_10804(value.tier());
        buf.method_52974(value.seed());
        buf.method_52964(value.charging());
    }, buf -> {
        // The locals pin the read order. Java evaluates constructor arguments left to right, so
        // the reads left inline still follow tier, seed, charging.
        int playerId = buf.method_10816();
        int stage = buf.method_10816();
        boolean holding = buf.readBoolean();
        class_2960 rune = buf.readBoolean() ? buf.method_10810() : null;
        return new CastingPoseS2CPayload(playerId, stage, holding, rune, buf.method_10816(), buf.readLong(), buf.readBoolean());
    });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
