/*
 * Registers two tattoo sources. The first is a loot injection into two vanilla chest tables with
 * configured chances. The second is a death hook that fires on the server only when a player is
 * the killer: it rolls wizardDropChance and drops one random tattoo at the wizard. Both draw from
 * tattoos(), which TattooTrades also uses for its offer.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * Where tattoos are found: dungeon chests ({@code tattoos.dungeonLootChance}), End city treasure
 * ({@code endCityLootChance}) and wizards killed by a player ({@code wizardDropChance}). The wandering
 * trader's are in TattooTrades.
 */
public final class TattooLoot {
    private TattooLoot() {
    }

    public static void register() {
        // The chance map is built inside a supplier, so the config is read whenever LootPools
        // calls it rather than being fixed at registration.
        LootPools.inject(() -> {
            MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
            Map<String, Float> chances = new LinkedHashMap<>();
            chances.put("minecraft:chests/simple_dungeon", cfg.dungeonLootChance);
            chances.put("minecraft:chests/end_city_treasure", cfg.endCityLootChance);
            return chances;
        }, TattooLoot::tattoos);
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            // The roll passes only when the random float is below the chance, so a chance of 0.25
            // passes on a roll under 0.25.
            if (entity instanceof WizardEntity wizard && !wizard.method_37908().field_9236
                    && source.method_5529() instanceof class_1657
                    && wizard.method_59922().method_43057() < MoManaConfig.get().tattoos.wizardDropChance) {
                // A null pick drops nothing.
                class_1792 tattoo = LootPools.pick(tattoos(), wizard.method_59922());
                if (tattoo != null) {
                    wizard.method_5775(new class_1799(tattoo));
                }
            }
            // The hook always passes, so the death goes ahead and other listeners run unchanged.
            return EventResult.pass();
        });
    }

    /** Every tattoo that inks something (annulment and rebirth are crafted, not found). */
    static List<class_1792> tattoos() {
        List<class_1792> items = new ArrayList<>();
        // The list follows TattooType order; any type whose item lookup returns null is skipped.
        for (TattooType type : TattooType.values()) {
            class_1792 item = ModItems.of(type);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
