/*
 * Carries a player's mana pool from server to client as five doubles and a flag, written and read
 * in the same fixed order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: the player's mana pool. */
public record ManaSyncS2CPayload(double current, double max, double maxDebt, double regenPerSecond, double efficiency,
                                 boolean infinite) implements class_8710 {
    public static final class_8710.class_9154<ManaSyncS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("mana_sync"));

    /**
     * Wire order follows the record's component order. The decoder reads its constructor arguments
     * left to right, so reordering either side shifts every value.
     */
    public static final class_9139<class_9129, ManaSyncS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_52940(value.current());
        buf.method_52940(value.max());
        buf.method_52940(value.maxDebt());
        buf.method_52940(value.regenPerSecond());
        buf.method_52940(value.efficiency());
        buf.method_52964(value.infinite());
    }, buf -> new ManaSyncS2CPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readDouble(), buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
