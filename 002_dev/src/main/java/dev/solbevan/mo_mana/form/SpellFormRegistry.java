package dev.solbevan.mo_mana.form;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Spell forms by id, in registration order. {@link #registerHidden} keeps a form reachable
 * by id but out of the {@link #all()} listing.
 */
public final class SpellFormRegistry {
    private static final Map<class_2960, SpellForm> ENTRIES = new LinkedHashMap<>();
    private static final Set<class_2960> HIDDEN = new HashSet<>();

    private SpellFormRegistry() {}

    public static <T extends SpellForm> T register(T form) {
        // putIfAbsent keeps the first form, so a duplicate id throws and never replaces an
        // existing entry.
        if (ENTRIES.putIfAbsent(form.id(), form) != null) {
            throw new IllegalStateException("Duplicate spell form: " + form.id());
        }
        return form;
    }

    /** Registers a form that {@link #all()} leaves out. */
    public static <T extends SpellForm> T registerHidden(T form) {
        // Registered normally first, so a duplicate id throws before it is ever marked hidden.
        register(form);
        HIDDEN.add(form.id());
        return form;
    }

    /** True when the form appears in {@link #all()} — false for {@link #registerHidden} forms. */
    public static boolean isDrawable(SpellForm form) {
        return !HIDDEN.contains(form.id());
    }

    public static @Nullable SpellForm get(class_2960 id) {
        return ENTRIES.get(id);
    }

    public static boolean contains(class_2960 id) {
        return ENTRIES.containsKey(id);
    }

    /** Every non-hidden form, in registration order. */
    public static Collection<SpellForm> all() {
        // Returns a new list each call; later registrations do not show up in a list already
        // returned.
        return ENTRIES.values().stream().filter(SpellFormRegistry::isDrawable).toList();
    }
}
