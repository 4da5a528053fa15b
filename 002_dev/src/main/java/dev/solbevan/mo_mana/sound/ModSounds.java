/*
 * Declares the mod's sound events as static constants. Each one is created while the class
 * initializes, through the private register(String). That helper turns a path into an identifier,
 * builds the sound event and queues a supplier for it in one deferred register bound to the
 * sound-event registry. The public register() then submits everything queued. Before that point
 * the constants are ordinary objects that the game registry does not yet know about.
 */
package dev.solbevan.mo_mana.sound;

import dev.architectury.registry.registries.DeferredRegister;
import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7924;

/** Registers every sound event of the mod. */
public final class ModSounds {

    /**
     * Declared ahead of all the constants because static fields initialize in text order. If it
     * were moved below them, the first register(path) call would find this field still null.
     */
    private static final DeferredRegister<class_3414> SOUNDS = DeferredRegister.create("mo_mana",
            class_7924.field_41225);

    /** Cast/impact pairs per spell. */
    public static final class_3414 IGNITE_CAST = register("spell.ignite.cast");
    public static final class_3414 IGNITE_IMPACT = register("spell.ignite.impact");
    public static final class_3414 EXTRACT_CAST = register("spell.extract.cast");
    public static final class_3414 EXTRACT_IMPACT = register("spell.extract.impact");
    public static final class_3414 DESTABILIZE_CAST = register("spell.destabilize.cast");
    public static final class_3414 DESTABILIZE_IMPACT = register("spell.destabilize.impact");

    public static final class_3414 LIQUEFY_CAST = register("spell.liquefy.cast");
    public static final class_3414 LIQUEFY_IMPACT = register("spell.liquefy.impact");

    public static final class_3414 CONDENSE_CAST = register("spell.condense.cast");
    public static final class_3414 CONDENSE_IMPACT = register("spell.condense.impact");
    public static final class_3414 MOBILIZE_CAST = register("spell.mobilize.cast");
    public static final class_3414 MOBILIZE_IMPACT = register("spell.mobilize.impact");
    public static final class_3414 PROJECT_CAST = register("spell.project.cast");
    public static final class_3414 PROJECT_IMPACT = register("spell.project.impact");
    public static final class_3414 HEAVY_TAIL = register("spell.heavy_tail");

    /** Casting-phase feedback. */
    public static final class_3414 CAST_PREPARED = register("cast.prepared");
    public static final class_3414 CATASTROPHE = register("cast.catastrophe");

    /** UI and feedback one-shots. */
    public static final class_3414 UI_RUNE_ACCEPTED = register("ui.rune_accepted");
    public static final class_3414 UI_RUNE_REJECTED = register("ui.rune_rejected");
    public static final class_3414 UI_COMMIT = register("ui.commit");
    public static final class_3414 UI_COMMIT_OVERDRAW = register("ui.commit_overdraw");

    /** Per-element charge cues: a start and a held sound for each element. */
    public static final class_3414 CHARGE_START_FIRE = register("charge.start.fire");
    public static final class_3414 CHARGE_START_ELECTRIC = register("charge.start.electric");
    public static final class_3414 CHARGE_START_ICE = register("charge.start.ice");
    public static final class_3414 CHARGE_START_MANA = register("charge.start.mana");
    public static final class_3414 CHARGE_HOLD_FIRE = register("charge.hold.fire");
    public static final class_3414 CHARGE_HOLD_ELECTRIC = register("charge.hold.electric");
    public static final class_3414 CHARGE_HOLD_ICE = register("charge.hold.ice");
    public static final class_3414 CHARGE_HOLD_MANA = register("charge.hold.mana");

    public static final class_3414 UI_CHIME = register("ui.chime");
    public static final class_3414 UI_BIND = register("ui.bind");
    public static final class_3414 UI_UNBIND = register("ui.unbind");

    /** Ground-effect sounds, one per surface family. */
    public static final class_3414 GROUND_LIGHTNING = register("ground.lightning");
    public static final class_3414 GROUND_ICE = register("ground.ice");
    public static final class_3414 GROUND_FIRE = register("ground.fire");

    /** Composition signatures. */
    public static final class_3414 SIGNATURE_BLAZE = register("signature.blaze");
    public static final class_3414 SIGNATURE_DETONATION = register("signature.detonation");
    public static final class_3414 SIGNATURE_RUPTURE = register("signature.rupture");

    private ModSounds() {
    }

    /**
     * Builds the identifier from the bare path through MoMana.id, so the strings above carry no
     * namespace of their own. Each call runs during class initialization, in declaration order.
     */
    private static class_3414 register(String path) {
        class_2960 id = MoMana.id(path);
        class_3414 event = class_3414.method_47908(id);
        // The supplier hands back the event built one line up rather than a new one, so whatever
        // the deferred register later registers is the same object the public constant holds.
        SOUNDS.register(id, () -> event);
        return event;
    }

    /**
     * Calling this static method initializes ModSounds first, so every constant above has already
     * been created and queued before the submit happens.
     */
    public static void register() {
        SOUNDS.register();
    }
}
