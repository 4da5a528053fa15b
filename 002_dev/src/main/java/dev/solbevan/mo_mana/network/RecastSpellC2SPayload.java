/*
 * Asks the server to recast the last composed spell, with one flag choosing whether it goes into
 * the queue.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: recast the last composed spell, optionally into the queue. */
public record RecastSpellC2SPayload(boolean queueing) implements class_8710 {
    public static final class_8710.class_9154<RecastSpellC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("recast_spell"));

    /**
     * The whole body is a single boolean, so the payload adds one byte after its id.
     */
    public static final class_9139<class_9129, RecastSpellC2SPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_52964(value.queueing()),
            buf -> new RecastSpellC2SPayload(buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
