package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;

/** Staves are found in chests: a staff of any school, by chest loot table ({@code staves.chestStaffChances}). */
public final class StaffLoot {
    private StaffLoot() {
    }

    public static void register() {
        LootPools.inject(() -> MoManaConfig.get().staves.chestStaffChances, () -> {
            List<class_1792> staves = new ArrayList<>();
            for (SpellSchool school : SpellSchool.values()) {
                class_1792 staff = ModItems.staffOf(school);
                if (staff != null) {
                    staves.add(staff);
                }
            }
            return staves;
        });
    }
}
