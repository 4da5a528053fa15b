/*
 * Carries a single rune id from client to server. The same packet stands for binding and for
 * unbinding, and it holds no flag saying which, so the receiver must choose.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: bind or unbind a rune. */
public record BindRuneC2SPayload(class_2960 rune) implements class_8710 {
    public static final class_8710.class_9154<BindRuneC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("bind_rune"));

    /**
     * No presence flag is written before the rune, unlike CompositionProgressC2SPayload, so a rune
     * is expected on every instance.
     */
    public static final class_9139<class_9129, BindRuneC2SPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10812(value.rune()),
            buf -> new BindRuneC2SPayload(buf.method_10810()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
