package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client → server: an order for one summon (or all of the player's summons). {@code command} is a
 * SummonCommand ordinal; {@code targetId} is -1 when the order has no target.
 */
public record OrderSummonC2SPayload(int summonId, int command, int targetId, boolean allSummons) implements class_8710 {
    public static final class_8710.class_9154<OrderSummonC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("order_summon"));

    public static final class_9139<class_9129, OrderSummonC2SPayload> CODEC = class_9139.method_56438((value, buf) -> {
        // Entity ids are offset by one so the -1 "none" travels as 0.
        buf.method_10804(value.summonId() + 1);
        buf.method_10804(value.command());
        buf.method_10804(value.targetId() + 1);
        buf.method_52964(value.allSummons());
    }, buf -> new OrderSummonC2SPayload(buf.method_10816() - 1, buf.method_10816(), buf.method_10816() - 1, buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
