/*
 * Notifies clients that a catastrophe occurred, carrying its strength and a seed. CODEC writes the
 * float, then the long, and reads them back in that order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: a catastrophe happened, with its strength and seed. */
public record CatastropheS2CPayload(float strength, long seed) implements class_8710 {
    public static final class_8710.class_9154<CatastropheS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("catastrophe"));

    public static final class_9139<class_9129, CatastropheS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        // Strength is sent without clamping, so any float, including a negative one, arrives
        // unchanged.
        buf.method_52941(value.strength());
        buf.method_52974(value.seed());
    }, buf -> new CatastropheS2CPayload(buf.readFloat(), buf.readLong()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
