package dev.solbevan.mo_mana.runespell;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

/**
 * Attribute modifiers worn by bodies standing in runes: <b>SINKING</b>,
 * <b>GROUNDED</b> and <b>HEAVY</b>. Each tick the runes report which holds
 * every body should wear; {@link #apply()} then adds the newly wanted holds and
 * releases those no longer wanted or worn by removed bodies.
 *
 * <p>Entries are keyed by the holder's entity, weakly, so a body that is still
 * held is remembered and released even once it is out of range.
 */
public final class RuneHolds {

    /** A hold worn while standing in a rune, with the value it applies. */
    public enum Hold {
        SINKING(class_5134.field_23719, "rune_sinking"),
        GROUNDED(class_5134.field_23728, "rune_grounded"),
        HEAVY(class_5134.field_49078, "rune_heavy");

        private final class_6880<class_1320> attribute;
        private final class_2960 id;

        Hold(class_6880<class_1320> attribute, String path) {
            this.attribute = attribute;
            this.id = MoMana.id(path);
        }

        private double value() {
            var cfg = MoManaConfig.get().runeStrokes;
            return switch (this) {
                // The slow is clamped to 0..1 and negated, so a config of 1.5 gives -1 and a
                // negative config gives 0.
                case SINKING -> -Math.max(0, Math.min(1, cfg.vortexSlow));
                case GROUNDED -> -1;
                // Only the pull above 1 is added, so a pull of 2.5 gives 1.5 and a pull at or
                // below 1 adds nothing.
                case HEAVY -> Math.max(0, cfg.gravityPull - 1);
            };
        }
    }

    /**
     * Holds actually applied to each body; WANTED is refilled by the runes each tick and emptied
     * by apply().
     */
    private static final Map<class_1309, Set<Hold>> HELD = new WeakHashMap<>();
    private static final Map<class_1309, Set<Hold>> WANTED = new WeakHashMap<>();

    private RuneHolds() {}

    /** Records that a body should wear the given hold this tick. */
    static void want(class_1309 body, Hold hold) {
        WANTED.computeIfAbsent(body, k -> EnumSet.noneOf(Hold.class)).add(hold);
    }

    /** After all runes have reported: start, keep, and release holds. */
    static void apply() {
        // Nothing held and nothing wanted means there is nothing to start or release this tick.
        if (HELD.isEmpty() && WANTED.isEmpty()) return;
        // Release holds that are no longer wanted or whose body was removed.
        for (var body : new ArrayList<>(HELD.keySet())) {
            var wanted = WANTED.getOrDefault(body, Set.of());
            var held = HELD.get(body);
            // Iterates a copy since holds are removed from the live set as they are released.
            for (var hold : EnumSet.copyOf(held)) {
                if (!wanted.contains(hold) || body.method_31481()) {
                    remove(body, hold);
                    held.remove(hold);
                }
            }
            // Dropping empty sets keeps HELD limited to bodies that still wear something.
            if (held.isEmpty()) HELD.remove(body);
        }
        // Add the holds that are wanted but not yet worn.
        for (var entry : WANTED.entrySet()) {
            var body = entry.getKey();
            // A removed body gets no new holds; the release pass has already stripped what it
            // held.
            if (body.method_31481()) continue;
            var held = HELD.computeIfAbsent(body, k -> EnumSet.noneOf(Hold.class));
            for (var hold : entry.getValue()) {
                // add() runs only when the set gains the hold, so a kept hold is not re-applied
                // each tick.
                if (held.add(hold)) add(body, hold);
            }
        }
        // Clearing here means a body must be reported again next tick or its holds are released
        // then.
        WANTED.clear();
    }

    /** Removes every hold from every body at once. */
    static void releaseAll() {
        for (var entry : HELD.entrySet()) {
            for (var hold : entry.getValue()) remove(entry.getKey(), hold);
        }
        HELD.clear();
        WANTED.clear();
    }

    private static void add(class_1309 body, Hold hold) {
        var instance = body.method_5996(hold.attribute);
        // An existing modifier with the same id is left alone, so adding twice never fails or
        // stacks.
        if (instance != null && instance.method_6199(hold.id) == null) {
            // The value is read from the live config when the hold starts; a later config change
            // reaches a body only after the hold is released and added again.
            instance.method_26835(
                    new class_1322(hold.id, hold.value(), class_1322.class_1323.field_6331));
        }
    }

    private static void remove(class_1309 body, Hold hold) {
        class_1324 instance = body.method_5996(hold.attribute);
        if (instance != null) instance.method_6200(hold.id);
    }
}
