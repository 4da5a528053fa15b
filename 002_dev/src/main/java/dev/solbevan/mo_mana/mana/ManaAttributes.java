/*
 * Registers the mod's entity attributes when the class first loads: five mana attributes with
 * fixed ranges, then one spell power attribute per school, keyed by school path. Defaults come
 * from the config as it stands at load time, so later config edits do not change the registered
 * defaults. register() has an empty body, and calling it only forces the class to load. The
 * accessors return the registered entries.
 */
package dev.solbevan.mo_mana.mana;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.SpellSchool;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2378;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's entity attributes: the mana pool and its rates, and one spell power per school
 * ({@code mo_mana:<school>_power}). Defaults are the config's mana defaults and
 * magnitude.referenceSpellPower; every player carries them all (see PlayerEntityMixin).
 */
public final class ManaAttributes {
    /**
     * The config is read once here; every default below is fixed from this snapshot.
     */
    private static final MoManaConfig.Mana DEFAULTS = MoManaConfig.get().mana;

    /**
     * The last two arguments are the attribute's minimum and maximum, so max_mana ranges from 0 to
     * 1e6.
     */
    private static final class_6880<class_1320> MAX_MANA = register("max_mana", DEFAULTS.defaultMaxMana, 0.0, 1.0E6);
    private static final class_6880<class_1320> MANA_REGEN = register("mana_regen", DEFAULTS.defaultManaRegenPerSecond, 0.0, 1.0E4);
    private static final class_6880<class_1320> MAX_MANA_DEBT = register("max_mana_debt", DEFAULTS.defaultMaxManaDebt, 0.0, 1.0E6);
    /**
     * The minimum is 0.01 rather than 0, which keeps efficiency positive.
     */
    private static final class_6880<class_1320> MANA_EFFICIENCY =
            register("mana_efficiency", DEFAULTS.defaultManaEfficiency, 0.01, 100.0);
    /**
     * Bounded to the range 0 to 1, which makes it a fraction.
     */
    private static final class_6880<class_1320> CATASTROPHE_RESISTANCE =
            register("catastrophe_resistance", DEFAULTS.defaultCatastropheResistance, 0.0, 1.0);
    /**
     * A LinkedHashMap keeps SpellSchool declaration order for spellPowerAttributes().
     */
    private static final Map<String, class_6880<class_1320>> SPELL_POWER = new LinkedHashMap<>();

    static {
        // Static initialisers run in textual order, so this loop runs after the five fields above.
        // Each school gets, for example, ignite_power, with default referenceSpellPower and a
        // range of 0 to 1024.
        for (SpellSchool school : SpellSchool.values()) {
            SPELL_POWER.put(school.path(), register(school.path() + "_power",
                    MoManaConfig.get().magnitude.referenceSpellPower, 0.0, 1024.0));
        }
    }

    private ManaAttributes() {
    }

    private static class_6880<class_1320> register(String path, double fallback, double min, double max) {
        // The id is namespaced by MoMana.id, and the display key is attribute.name.mo_mana.<path>.
        return class_2378.method_47985(class_7923.field_41190, MoMana.id(path),
                new class_1329("attribute.name.mo_mana." + path, fallback, min, max));
    }

    /** Loading the class registers every attribute. */
    public static void register() {
    }

    public static class_6880<class_1320> maxMana() {
        return MAX_MANA;
    }

    public static class_6880<class_1320> manaRegen() {
        return MANA_REGEN;
    }

    public static class_6880<class_1320> maxManaDebt() {
        return MAX_MANA_DEBT;
    }

    public static class_6880<class_1320> manaEfficiency() {
        return MANA_EFFICIENCY;
    }

    public static class_6880<class_1320> catastropheResistance() {
        return CATASTROPHE_RESISTANCE;
    }

    /** The spell power attribute of a school by its path, e.g. "ignite"; null for no school. */
    public static @Nullable class_6880<class_1320> spellPower(String schoolPath) {
        // A path with no school yields null from the map.
        return SPELL_POWER.get(schoolPath);
    }

    public static class_6880<class_1320> spellPower(SpellSchool school) {
        // This uses the same map, which the static block fills for every SpellSchool value.
        return SPELL_POWER.get(school.path());
    }

    public static Iterable<class_6880<class_1320>> spellPowerAttributes() {
        // A read-only view that iterates in SpellSchool order.
        return Collections.unmodifiableCollection(SPELL_POWER.values());
    }
}
