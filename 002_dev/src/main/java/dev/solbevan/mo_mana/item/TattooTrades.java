package dev.solbevan.mo_mana.item;

import dev.architectury.registry.level.entity.trade.TradeRegistry;
import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_9306;

/**
 * The wandering trader sometimes carries a tattoo: with {@code tattoos.wanderingTraderChance} an offer
 * of one random tattoo for {@code tattoos.wanderingTraderPrice} emeralds (capped at a stack), once.
 */
public final class TattooTrades {
    private TattooTrades() {
    }

    public static void register() {
        TradeRegistry.registerTradeForWanderingTrader(true, (entity, random) -> {
            MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
            if (random.method_43057() >= cfg.wanderingTraderChance) {
                return null;
            }
            class_1792 tattoo = LootPools.pick(TattooLoot.tattoos(), random);
            if (tattoo == null) {
                return null;
            }
            int price = Math.max(1, Math.min(64, cfg.wanderingTraderPrice));
            return new class_1914(new class_9306(class_1802.field_8687, price), new class_1799(tattoo), 1, 1, 0.05F);
        });
    }
}
