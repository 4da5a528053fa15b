package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_2960;

/**
 * Signature spells: a behaviour per rune and form that replaces the form's plain cast when it
 * reports that it handled the cast.
 */
public final class SpellBehaviourRegistry {
    private record Key(class_2960 rune, class_2960 form) {}

    private static final Map<Key, Predicate<SpellContext>> BEHAVIOURS = new HashMap<>();

    private SpellBehaviourRegistry() {
    }

    public static void register(RuneDefinition rune, SpellForm form, Predicate<SpellContext> behaviour) {
        if (BEHAVIOURS.putIfAbsent(new Key(rune.id(), form.id()), behaviour) != null) {
            throw new IllegalStateException("Two signature spells for " + rune.id() + " x " + form.id());
        }
    }

    /** Runs the signature spell of the cast's rune and form; false when there is none or it declined. */
    public static boolean tryCast(SpellContext context) {
        Predicate<SpellContext> behaviour = BEHAVIOURS.get(new Key(context.rune().id(), context.composition().form().id()));
        return behaviour != null && behaviour.test(context);
    }

    public static boolean hasSignature(RuneDefinition rune, SpellForm form) {
        return BEHAVIOURS.containsKey(new Key(rune.id(), form.id()));
    }

    public static int size() {
        return BEHAVIOURS.size();
    }
}
