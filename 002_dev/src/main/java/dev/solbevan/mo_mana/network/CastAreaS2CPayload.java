/*
 * Telegraphs a forming area from server to client as shape, radius, start tick and wind-up length.
 * CODEC writes and reads the fields in one fixed order, and ID tags the packet for routing.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.spell.AreaPreview;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: telegraph a forming area for the caster's clients. */
public record CastAreaS2CPayload(AreaPreview.Shape shape, float radius, long startTick, int windUpTicks) implements class_8710 {
    public static final class_8710.class_9154<CastAreaS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("cast_area"));

    public static final class_9139<class_9129, CastAreaS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        // The shape is sent as its ordinal. Decoding clamps a bad byte into range: a byte above
        // the last ordinal gives the last shape, and a negative byte gives the first.
        buf.method_52997(value.shape().ordinal());
        buf.method_52941(value.radius());
        buf.method_52974(value.startTick());
        buf.method_10804(value.windUpTicks());
    }, buf -> new CastAreaS2CPayload(
            AreaPreview.Shape.values()[Math.max(0, Math.min(AreaPreview.Shape.values().length - 1, buf.readByte()))],
            buf.readFloat(), buf.readLong(), buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
