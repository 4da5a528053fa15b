package dev.solbevan.atlasvfx;

import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/** A source an effect can track against. */
public interface FxAnchor {

    /** Whether the anchor is still held. */
    boolean held();

    /** Whether the anchor's position is in view. */
    boolean inView();

    /**
     * The anchor's position at the given partial tick, or {@code null}.
     */
    @Nullable
    class_243 position(float partialTick);
}
