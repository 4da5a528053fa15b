/*
 * Sends one spell effect from server to client: a kind, an optional family id, two points, size,
 * strength, seed and a catastrophe flag. The codec writes each point as three doubles, and the
 * reader rebuilds them in the same order. The seven-argument constructor serves callers that leave
 * the catastrophe flag off.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * Server -> Client cast effect. Optionally carries the effect's family id (sent as an empty
 * string when absent). {@code at}/{@code to} are the origin/end points, {@code size} the magnitude,
 * {@code strength} the cast strength, {@code seed} its variation.
 */
public record SpellFxS2CPayload(int kind, @Nullable String family, class_243 at, class_243 to,
                                float size, int strength, long seed,
                                boolean catastrophe) implements class_8710 {
    public static final class_8710.class_9154<SpellFxS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("spell_fx"));
    public static final class_9139<class_9129, SpellFxS2CPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52997(payload.kind());
                // Null is written as an empty string and an empty string is read back as null, so
                // after the round trip a family of "" cannot be told apart from no family.
                buf.method_10814(payload.family() == null ? "" : payload.family());
                buf.method_52940(payload.at().field_1352);
                buf.method_52940(payload.at().field_1351);
                buf.method_52940(payload.at().field_1350);
                buf.method_52940(payload.to().field_1352);
                buf.method_52940(payload.to().field_1351);
                buf.method_52940(payload.to().field_1350);
                buf.method_52941(payload.size());
                buf.method_10804(payload.strength());
                buf.method_52974(payload.seed());
                buf.method_52964(payload.catastrophe());
            },
            buf -> {
                int kind = buf.readByte();
                String family = buf.method_10800(64);
                // Components are read back in the order they were written, field_1352 first,
                // matching the class_243 constructor's argument order.
                class_243 at = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
                class_243 to = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
                // The remaining fields are read inline in constructor order, which must match the
                // write order from size through catastrophe.
                return new SpellFxS2CPayload(kind, family.isEmpty() ? null : family, at, to,
                        buf.readFloat(), buf.method_10816(), buf.readLong(), buf.readBoolean());
            });

    /** Convenience for an effect without the catastrophe flag. */
    public SpellFxS2CPayload(int kind, @Nullable String family, class_243 at, class_243 to,
                             float size, int strength, long seed) {
        // Delegates with catastrophe set to false, so these effects always decode with the flag
        // off.
        this(kind, family, at, to, size, strength, seed, false);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
