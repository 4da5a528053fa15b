package dev.solbevan.atlasvfx;

import dev.solbevan.atlasvfx.model.Easing;

/** A shaping curve over 0..1. */
@FunctionalInterface
public interface FxCurve {
    /** Always 1. */
    FxCurve ONE = t -> 1f;
    /** Eases in and out. */
    FxCurve SMOOTH = t -> Easing.EASE_IN_OUT_SINE.apply(t, Float.NaN);

    float at(float t);

    /** Fast out, slow settle: {@code 1 - (1 - t)^power}. */
    static FxCurve easeOut(float power) {
        return t -> 1f - (float) Math.pow(1f - t, power);
    }
}
