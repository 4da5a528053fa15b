/*
 * Carries a session id and a flag telling whether the new composition is queued. The codec writes
 * the int and then the boolean.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: the player starts composing a spell (or a queued one). */
public record BeginCompositionC2SPayload(int sessionId, boolean queueing) implements class_8710 {
    public static final class_8710.class_9154<BeginCompositionC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("begin_composition"));

    /**
     * Writes and reads must keep the same order, int first and then boolean; changing one side
     * alone misreads both fields.
     */
    public static final class_9139<class_9129, BeginCompositionC2SPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.sessionId());
        buf.method_52964(value.queueing());
    }, buf -> new BeginCompositionC2SPayload(buf.method_10816(), buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
