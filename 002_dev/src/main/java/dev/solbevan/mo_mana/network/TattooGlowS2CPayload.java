/*
 * Tells a client whether the tattoo glow shows on a given entity, identified by its entity id.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: whether a player's tattoo glow shows. */
public record TattooGlowS2CPayload(int entityId, boolean visible) implements class_8710 {
    public static final class_8710.class_9154<TattooGlowS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("tattoo_glow"));

    /**
     * The entity id goes as a var-int, then the visibility flag, and the decoder reads them back
     * in that order.
     */
    public static final class_9139<class_9129, TattooGlowS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.entityId());
        buf.method_52964(value.visible());
    }, buf -> new TattooGlowS2CPayload(buf.method_10816(), buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
