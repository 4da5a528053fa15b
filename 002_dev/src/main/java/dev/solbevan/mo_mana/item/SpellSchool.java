package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;

import java.util.Locale;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/**
 * A school of staff magic: one per manipulation family. Its path names the staff
 * ({@code staff_of_<path>}), the runegrafts and the spell power attribute ({@code mo_mana:<path>_power}).
 */
public enum SpellSchool {
    IGNITE,
    LIQUEFY,
    CONDENSE,
    EXTRACT,
    DESTABILIZE,
    MOBILIZE,
    PROJECT;

    public String path() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The family's whole (terminal) rune. */
    @Nullable
    public RuneDefinition rune() {
        return switch (this) {
            case IGNITE -> RuneDefinitions.IGNITE;
            case LIQUEFY -> RuneDefinitions.LIQUEFY;
            case CONDENSE -> RuneDefinitions.CONDENSE;
            case EXTRACT -> RuneDefinitions.EXTRACT;
            case DESTABILIZE -> RuneDefinitions.DESTABILIZE;
            case MOBILIZE -> RuneDefinitions.MOBILIZE;
            case PROJECT -> RuneDefinitions.PROJECT;
        };
    }

    /** The family's name, {@code manipulation.mo_mana.<path>}. */
    public class_2561 displayName() {
        return class_2561.method_43471("manipulation.mo_mana." + path());
    }
}
