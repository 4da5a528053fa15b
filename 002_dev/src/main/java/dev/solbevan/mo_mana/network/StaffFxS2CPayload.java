/*
 * Sends one phase of a cast's staff effect to clients, serialized by CODEC. The spell id, phase,
 * caster, a capped list of target ids, two vectors, magnitude, start tick, seed and catastrophe
 * flag go out in one order and come back in the same order. Both encoder and decoder bound the
 * target count, and the decoder clamps the phase. A bad count or ordinal therefore yields a
 * shortened list or an edge phase rather than an out-of-range array size or index.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * One step of a cast's staff effect, sent to clients. The meaning of
 * {@code a}/{@code b} depends on the phase; {@code catastrophe} is false
 * unless given explicitly.
 */
public record StaffFxS2CPayload(class_2960 spell, Phase phase, int casterId,
                                int[] targets, class_243 a, class_243 b,
                                float magnitude, long startTick, long seed,
                                boolean catastrophe)
        implements class_8710 {

    /**
     * Shared zero-length array that callers can pass when a step has no targets.
     */
    public static final int[] NO_TARGETS = new int[0];
    /** Bounds the target list on encode and decode, against a malformed packet. */
    private static final int MAX_TARGETS = 64;

    public enum Phase { START, RETARGET, PULSE, FIRE, HIT, END }

    public static final class_8710.class_9154<StaffFxS2CPayload> ID =
            new class_8710.class_9154<>(MoMana.id("staff_fx"));

    public static final class_9139<class_9129, StaffFxS2CPayload> CODEC =
            class_9139.method_56438(
                    (p, buf) -> {
                        buf.method_10812(p.spell());
                        // The phase travels as its ordinal in one byte, so decoding relies on
                        // Phase keeping its constant order; reordering the enum changes what each
                        // sent ordinal means.
                        buf.method_52997(p.phase().ordinal());
                        buf.method_10804(p.casterId());
                        // Only the first MAX_TARGETS ids are sent: a 100-element array writes a
                        // count of 64 followed by elements 0 through 63.
                        int n = Math.min(MAX_TARGETS, p.targets().length);
                        buf.method_10804(n);
                        for (int i = 0; i < n; i++) {
                            buf.method_10804(p.targets()[i]);
                        }
                        writeVec(buf, p.a());
                        writeVec(buf, p.b());
                        buf.method_52941(p.magnitude());
                        buf.method_52974(p.startTick());
                        buf.method_52974(p.seed());
                        buf.method_52964(p.catastrophe());
                    },
                    buf -> {
                        class_2960 spell = buf.method_10810();
                        Phase[] phases = Phase.values();
                        // The signed byte is clamped to the ordinal range 0..5, so 9 decodes as
                        // END and -1 as START.
                        Phase phase = phases[Math.max(0, Math.min(phases.length - 1, buf.readByte()))];
                        int casterId = buf.method_10816();
                        // A negative count becomes 0 and anything above 64 becomes 64, which keeps
                        // the array allocation bounded.
                        int n = Math.min(MAX_TARGETS, Math.max(0, buf.method_10816()));
                        int[] targets = new int[n];
                        for (int i = 0; i < n; i++) {
                            targets[i] = buf.method_10816();
                        }
                        class_243 a = readVec(buf);
                        class_243 b = readVec(buf);
                        return new StaffFxS2CPayload(spell, phase, casterId, targets, a, b,
                                buf.readFloat(), buf.readLong(), buf.readLong(), buf.readBoolean());
                    });

    public StaffFxS2CPayload(class_2960 spell, Phase phase, int casterId,
                             int[] targets, class_243 a, class_243 b,
                             float magnitude, long startTick, long seed) {
        this(spell, phase, casterId, targets, a, b, magnitude, startTick, seed, false);
    }

    private static void writeVec(class_9129 buf, class_243 v) {
        buf.method_52940(v.field_1352);
        buf.method_52940(v.field_1351);
        buf.method_52940(v.field_1350);
    }

    private static class_243 readVec(class_9129 buf) {
        return new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
