package dev.solbevan.mo_mana.compat;

import net.minecraft.class_1320;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/** Looks up attributes of other mods by id; RPG Mana's pool and regeneration among them. */
public final class RpgManaAttributes {

    private static final class_2960 MANA = class_2960.method_60655("rpgmana", "mana");
    private static final class_2960 MANA_REGEN = class_2960.method_60655("rpgmana", "manaregen");

    private RpgManaAttributes() {
    }

    /** RPG Mana's maximum mana attribute, or null when RPG Mana is not installed. */
    public static @Nullable class_6880<class_1320> mana() {
        return byId(MANA);
    }

    /** RPG Mana's regeneration attribute, or null when RPG Mana is not installed. */
    public static @Nullable class_6880<class_1320> manaRegen() {
        return byId(MANA_REGEN);
    }

    /** The registered attribute with this id, or null when none is. */
    public static @Nullable class_6880<class_1320> byId(@Nullable class_2960 id) {
        if (id == null) return null;
        class_1320 attribute = class_7923.field_41190.method_10223(id);
        return attribute == null ? null : class_7923.field_41190.method_47983(attribute);
    }
}
