package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.SpellSchool;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * The school → bespoke-spell registry. Each school holds at most one spell; spells are also
 * looked up by id.
 */
public final class StaffSpells {
    private static final Map<SpellSchool, StaffSpell> BY_SCHOOL = new EnumMap<>(SpellSchool.class);
    private static final Map<class_2960, StaffSpell> BY_ID = new HashMap<>();

    private StaffSpells() {}

    public static void register(StaffSpell spell) {
        // putIfAbsent keeps the first spell, so a duplicate school fails loudly rather than
        // silently replacing it.
        StaffSpell previous = BY_SCHOOL.putIfAbsent(spell.school(), spell);
        if (previous != null) {
            throw new IllegalStateException("Two staff spells for " + spell.school()
                    + ": " + previous.id() + " and " + spell.id());
        }
        // The id map is written only after the school check passes, so a rejected spell never
        // becomes reachable by id.
        BY_ID.put(spell.id(), spell);
    }

    /** The school's bespoke spell, or empty when the school has none or when
     *  {@code staves.bespokeSpells} is off. */
    public static Optional<StaffSpell> forSchool(SpellSchool school) {
        // The config flag is read on every lookup, so toggling it takes effect without
        // re-registering anything.
        if (!MoManaConfig.get().staves.bespokeSpells) return Optional.empty();
        return Optional.ofNullable(BY_SCHOOL.get(school));
    }

    /** Reverse lookup by spell id; null if no spell is registered under it. */
    @Nullable public static StaffSpell byId(class_2960 id) {
        return BY_ID.get(id);
    }

    /** "3"/"1.5": whole seconds print bare, fractions get one decimal. */
    public static String seconds(int ticks) {
        // Negative ticks clamp to 0; 60 ticks prints "3", 30 prints "1.5", and ROOT keeps the
        // decimal point a dot in every locale.
        int t = Math.max(0, ticks);
        return t % 20 == 0 ? Integer.toString(t / 20) : String.format(Locale.ROOT, "%.1f", t / 20.0);
    }
}
