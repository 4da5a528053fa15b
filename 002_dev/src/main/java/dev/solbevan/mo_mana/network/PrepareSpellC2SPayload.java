/*
 * Asks the server to prepare a spell, sending a session id, the rune and form identifiers, and the
 * mana committed.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: prepare the composed (or stroke) spell: rune, form and the mana committed. */
public record PrepareSpellC2SPayload(int sessionId, class_2960 rune, class_2960 form, double committedMana) implements class_8710 {
    public static final class_8710.class_9154<PrepareSpellC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("prepare_spell"));

    /**
     * The session id goes as a var-int, the two identifiers as strings and the mana as a double.
     * No presence flag precedes the ids, so both are always expected.
     */
    public static final class_9139<class_9129, PrepareSpellC2SPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.sessionId());
        buf.method_10812(value.rune());
        buf.method_10812(value.form());
        buf.method_52940(value.committedMana());
    }, buf -> new PrepareSpellC2SPayload(buf.method_10816(), buf.method_10810(), buf.method_10810(), buf.readDouble()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
