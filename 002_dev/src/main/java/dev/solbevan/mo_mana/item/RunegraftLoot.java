package dev.solbevan.mo_mana.item;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * Where runegrafts come from: great bosses drop a greater runegraft of any school
 * ({@code staves.bossGreaterRunegraftChances}, by entity loot table), and a wizard killed by a player
 * may drop a runegraft of its own school ({@code staves.wizardRunegraftChance}).
 */
public final class RunegraftLoot {
    private RunegraftLoot() {
    }

    public static void register() {
        LootPools.inject(() -> MoManaConfig.get().staves.bossGreaterRunegraftChances,
                () -> grafts(RunegraftTier.GREATER));
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof WizardEntity wizard && !wizard.method_37908().field_9236
                    && source.method_5529() instanceof class_1657
                    && wizard.method_59922().method_43057() < MoManaConfig.get().staves.wizardRunegraftChance) {
                class_1792 graft = ModItems.runegraftOf(schoolOf(wizard), RunegraftTier.RUNEGRAFT);
                if (graft != null) {
                    wizard.method_5775(new class_1799(graft));
                }
            }
            return EventResult.pass();
        });
    }

    private static List<class_1792> grafts(RunegraftTier tier) {
        List<class_1792> items = new ArrayList<>();
        for (SpellSchool school : SpellSchool.values()) {
            class_1792 item = ModItems.runegraftOf(school, tier);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** The school whose rune shares the wizard's family. */
    private static SpellSchool schoolOf(WizardEntity wizard) {
        for (SpellSchool school : SpellSchool.values()) {
            if (school.rune() != null && school.rune().manipulation() == wizard.manipulation()) {
                return school;
            }
        }
        return SpellSchool.PROJECT;
    }
}
