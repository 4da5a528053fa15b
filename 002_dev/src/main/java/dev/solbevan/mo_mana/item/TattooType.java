package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.util.Locale;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_2561;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/**
 * A kind of tattoo. Each use adds its config {@code *PerUse} to one attribute, up to {@code *Max}:
 * Borrowed Power deepens the mana debt, Attunement widens the pool, Inspiration quickens regeneration,
 * Wards resist catastrophe, and one school tattoo per school adds a share of that school's spell power.
 */
public enum TattooType {
    BORROWED_POWER(null),
    ATTUNEMENT(null),
    INSPIRATION(null),
    WARDS(null),
    IGNITE_POWER(SpellSchool.IGNITE),
    LIQUEFY_POWER(SpellSchool.LIQUEFY),
    CONDENSE_POWER(SpellSchool.CONDENSE),
    EXTRACT_POWER(SpellSchool.EXTRACT),
    DESTABILIZE_POWER(SpellSchool.DESTABILIZE),
    MOBILIZE_POWER(SpellSchool.MOBILIZE),
    PROJECT_POWER(SpellSchool.PROJECT);

    @Nullable
    private final SpellSchool school;

    TattooType(@Nullable SpellSchool school) {
        this.school = school;
    }

    public boolean isSpellPower() {
        return school != null;
    }

    @Nullable
    public SpellSchool school() {
        return school;
    }

    public String path() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String itemId() {
        return "tattoo_of_" + path();
    }

    public class_2561 displayName() {
        return school != null
                ? class_2561.method_43469("tattoo.mo_mana.spell_power", school.displayName())
                : class_2561.method_43471("tattoo.mo_mana." + path());
    }

    public double perUse() {
        MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
        return switch (this) {
            case BORROWED_POWER -> cfg.borrowedPowerPerUse;
            case ATTUNEMENT -> cfg.attunementPerUse;
            case INSPIRATION -> cfg.inspirationPerUse;
            case WARDS -> cfg.wardsPerUse;
            default -> cfg.spellPowerPerUse;
        };
    }

    public double maximum() {
        MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
        return switch (this) {
            case BORROWED_POWER -> cfg.borrowedPowerMax;
            case ATTUNEMENT -> cfg.attunementMax;
            case INSPIRATION -> cfg.inspirationMax;
            case WARDS -> cfg.wardsMax;
            default -> cfg.spellPowerMax;
        };
    }

    /** The attribute this tattoo raises; null when it is not registered. */
    @Nullable
    public class_6880<class_1320> attribute() {
        return switch (this) {
            case BORROWED_POWER -> ManaAttributes.maxManaDebt();
            case ATTUNEMENT -> ManaAttributes.maxMana();
            case INSPIRATION -> ManaAttributes.manaRegen();
            case WARDS -> ManaAttributes.catastropheResistance();
            default -> ManaAttributes.spellPower(school);
        };
    }

    /** Shares of the base (regeneration, spell power) and wards are shown as percentages; the rest as mana. */
    public boolean isPercent() {
        return this != BORROWED_POWER && this != ATTUNEMENT;
    }

    public class_1322.class_1323 operation() {
        return this == INSPIRATION || isSpellPower() ? class_1322.class_1323.field_6330 : class_1322.class_1323.field_6328;
    }

    /** A total as the player reads it: "+200" or "+25%". */
    public String format(double value) {
        double shown = isPercent() ? value * 100.0 : value;
        String number = Math.abs(shown - Math.rint(shown)) < 1.0e-6
                ? Long.toString(Math.round(shown)) : String.format(Locale.ROOT, "%.1f", shown);
        return "+" + number + (isPercent() ? "%" : "");
    }
}
