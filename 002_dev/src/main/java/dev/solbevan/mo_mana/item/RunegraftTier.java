package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.class_1814;

/** How strong a runegraft is; a higher tier upgrades a lower one of the same school. */
public enum RunegraftTier {
    /** {@code staves.runegraftPower}; cut from wizards. */
    RUNEGRAFT("runegraft_of_"),
    /** {@code staves.greaterRunegraftPower}; taken from great bosses. */
    GREATER("greater_runegraft_of_");

    private final String prefix;

    RunegraftTier(String prefix) {
        this.prefix = prefix;
    }

    public String itemId(SpellSchool school) {
        return prefix + school.path();
    }

    public class_1814 rarity() {
        return this == GREATER ? class_1814.field_8903 : class_1814.field_8907;
    }

    /** The spell power this graft adds to its school while the staff is held. */
    public double power() {
        MoManaConfig.Staves staves = MoManaConfig.get().staves;
        return this == GREATER ? staves.greaterRunegraftPower : staves.runegraftPower;
    }

    public static RunegraftTier byId(int id) {
        RunegraftTier[] values = values();
        return values[Math.max(0, Math.min(values.length - 1, id))];
    }
}
