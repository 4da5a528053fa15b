package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxLife;

import org.joml.Vector3f;

/**
 * A surface a {@link Trail} is drawn on, addressed by {@code s} along the sweep (0 tail, 1 head)
 * and {@code t} across it (0 inner edge, 1 outer edge).
 */
public interface SweptSurface {
    /** Sets the surface up for this frame; false when there is nothing to draw. */
    boolean prepare(float tickDelta);

    /** Writes the world position at {@code (s, t)} into {@code out}. Valid after a true prepare. */
    void point(float s, float t, double[] out);

    /** The direction the surface faces, for thickness and lighting. */
    Vector3f normal();

    /** How far the surface reaches from its inner edge, in blocks. */
    float reach();

    /** Whether the two ends of the sweep meet. */
    boolean closed();

    /** Whether the surface is swept from the viewer's own eye. */
    boolean viewer();

    /** Advances the surface one tick. Does nothing by default. */
    default void tick(FxLife life) {
    }

    /** True once the surface has nothing left to show; never by default. */
    default boolean finished(FxLife life) {
        return false;
    }
}
