/*
 * Tells clients that an entity is manaburned for a number of ticks. CODEC writes the entity id and
 * then the ticks, and reads them back in that order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: an entity is manaburned for the given ticks. */
public record ManaburnS2CPayload(int entityId, int ticks) implements class_8710 {
    public static final class_8710.class_9154<ManaburnS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("manaburn"));

    public static final class_9139<class_9129, ManaburnS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.entityId());
        // Negative tick counts are sent as 0, so this encoder never hands a client a negative
        // duration; for example, -5 arrives as 0.
        buf.method_10804(Math.max(0, value.ticks()));
    }, buf -> new ManaburnS2CPayload(buf.method_10816(), buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
