/*
 * Tells the client which composition the server dropped, carrying only its int session id, the
 * same kind of id the client sends in BeginCompositionC2SPayload.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: the server dropped the composition with this session id. */
public record CompositionCancelledS2CPayload(int sessionId) implements class_8710 {
    public static final class_8710.class_9154<CompositionCancelledS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("composition_cancelled"));

    /**
     * The session id is written and read with the same pair of int calls used by the begin
     * payload, so both carry ids the same way.
     */
    public static final class_9139<class_9129, CompositionCancelledS2CPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10804(value.sessionId()),
            buf -> new CompositionCancelledS2CPayload(buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
