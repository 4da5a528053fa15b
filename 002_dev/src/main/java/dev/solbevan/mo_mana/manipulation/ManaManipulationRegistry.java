/*
 * Keeps one static map from id to manipulation that remembers insertion order. Register adds each
 * manipulation once and returns it, so it can be assigned inline. Get looks an id up, and all
 * returns a read-only live view in registration order.
 */
package dev.solbevan.mo_mana.manipulation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/** Manipulations by id, in registration order. */
public final class ManaManipulationRegistry {
    private static final Map<class_2960, ManaManipulation> ENTRIES = new LinkedHashMap<>();

    private ManaManipulationRegistry() {
    }

    public static <T extends ManaManipulation> T register(T manipulation) {
        // putIfAbsent keeps the first entry and returns it, so a second registration under the
        // same id throws instead of replacing the first.
        if (ENTRIES.putIfAbsent(manipulation.id(), manipulation) != null) {
            throw new IllegalStateException("Duplicate manipulation: " + manipulation.id());
        }
        return manipulation;
    }

    public static @Nullable ManaManipulation get(class_2960 id) {
        return ENTRIES.get(id);
    }

    public static Collection<ManaManipulation> all() {
        return Collections.unmodifiableCollection(ENTRIES.values());
    }
}
