/*
 * Sends one byte from server to client, a feedback code that the mana HUD flashes. The codec
 * writes the byte and reads it back with readByte.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: one of the MoManaNetworking.FEEDBACK_* codes, flashed on the mana HUD. */
public record CastFeedbackS2CPayload(byte kind) implements class_8710 {
    public static final class_8710.class_9154<CastFeedbackS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("cast_feedback"));

    /**
     * Because the code is typed and sent as a byte, any FEEDBACK_* value must fit between -128 and
     * 127.
     */
    public static final class_9139<class_9129, CastFeedbackS2CPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_52997(value.kind()),
            buf -> new CastFeedbackS2CPayload(buf.readByte()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
