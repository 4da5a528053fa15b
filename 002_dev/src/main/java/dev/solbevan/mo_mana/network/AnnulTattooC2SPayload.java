/*
 * Carries one int from client to server: the ordinal of the TattooType to annul. The codec writes
 * that int and reads it back with the matching call. method_56479 returns the shared ID, which
 * pairs the packet with its handler.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: remove one tattoo of a type (the TattooType ordinal). */
public record AnnulTattooC2SPayload(int type) implements class_8710 {
    /**
     * The id is the mod namespace with path annul_tattoo, and it must be the same on both sides.
     */
    public static final class_8710.class_9154<AnnulTattooC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("annul_tattoo"));

    public static final class_9139<class_9129, AnnulTattooC2SPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10804(value.type()),
            buf -> new AnnulTattooC2SPayload(buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
