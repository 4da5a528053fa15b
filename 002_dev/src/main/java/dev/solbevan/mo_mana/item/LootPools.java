package dev.solbevan.mo_mana.item;

import dev.architectury.event.events.common.LootEvent;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_219;
import net.minecraft.class_55;
import net.minecraft.class_5662;
import net.minecraft.class_77;

/** Shared by the loot registrations: one extra pool of even-weighted items on chosen built-in tables. */
final class LootPools {
    private LootPools() {
    }

    /**
     * Adds to each built-in table named in {@code chances} (loot-table id to chance) a pool that rolls
     * once, passes with the table's chance and yields one of {@code items}. Chances are read when the
     * table loads, so a config reload applies to the next data reload.
     */
    static void inject(Supplier<Map<String, Float>> chances, Supplier<List<class_1792>> items) {
        LootEvent.MODIFY_LOOT_TABLE.register((key, context, builtin) -> {
            Float chance = builtin ? chances.get().get(key.method_29177().toString()) : null;
            if (chance == null || chance <= 0.0F) {
                return;
            }
            class_55.class_56 pool = class_55.method_347()
                    .method_352(class_5662.method_32448(1.0F))
                    .method_356(class_219.method_932(Math.min(1.0F, chance)));
            for (class_1792 item : items.get()) {
                pool.method_351(class_77.method_411(item));
            }
            context.addPool(pool);
        });
    }

    /** A random one of {@code items}, or null when there are none. */
    static class_1792 pick(List<class_1792> items, net.minecraft.class_5819 random) {
        return items.isEmpty() ? null : items.get(random.method_43048(items.size()));
    }
}
