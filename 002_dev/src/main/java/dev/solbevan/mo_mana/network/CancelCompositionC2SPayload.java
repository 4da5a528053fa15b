/*
 * An empty client-to-server signal with no fields. Its codec is built around one prebuilt
 * instance, since there is nothing to write or read.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: the player abandons the composition. Carries nothing. */
public record CancelCompositionC2SPayload() implements class_8710 {
    public static final class_8710.class_9154<CancelCompositionC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("cancel_composition"));

    /**
     * A record with no components makes every instance equal, so handing the codec one fixed
     * instance loses nothing.
     */
    public static final class_9139<class_9129, CancelCompositionC2SPayload> CODEC = class_9139.method_56431(new CancelCompositionC2SPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
