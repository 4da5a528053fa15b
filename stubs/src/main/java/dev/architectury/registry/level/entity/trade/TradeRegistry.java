// Stand-in for Architectury's TradeRegistry (extra offers for villagers and the wandering trader); only what this project uses.
package dev.architectury.registry.level.entity.trade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3853;

public final class TradeRegistry {
    private static final List<class_3853.class_1652> WANDERING = new ArrayList<>();
    private static final List<class_3853.class_1652> WANDERING_RARE = new ArrayList<>();

    private TradeRegistry() {
    }

    public static void registerTradeForWanderingTrader(boolean rare, class_3853.class_1652... trades) {
        (rare ? WANDERING_RARE : WANDERING).addAll(List.of(trades));
    }
}
