package dev.solbevan.mo_mana.client.fx;

import net.minecraft.class_3532;

/**
 * The cast field's SHAPE curves: how hard it pulses and how it swells as the gauge fills.
 * Every value below is a tuning target, not a contract.
 */
public final class CastFxCurves {
    /** Slowest breath, in phase radians per gameplay tick. */
    static final float SLOW_RATE = 0.22f;
    /**
     * Extra tempo across the whole gauge; pulse writes the literal 0.25 rather than this value.
     */
    static final float RATE_GAIN = 0.5f;
    /** Peak swell of that breath: ±13% size. */
    static final float BEAT = 0.13f;
    /** Extra, snappier double-pulse layered on once the cast is ready (peak added swell). */
    static final float KICK = 0.20f;

    private CastFxCurves() {
    }

    /**
     * The living pulse: a slow breath whose tempo climbs with the gauge, plus a sharp lub-dub
     * once ready.
     */
    public static float pulse(float elapsed, float progress, boolean ready) {
        // Tempo grows with the clamped progress, from 0.22 rad/tick when empty to 0.47 when full.
        float phase = elapsed * (SLOW_RATE + 0.25f * class_3532.method_15363(progress, 0, 1));
        float beat = 1 + BEAT * class_3532.method_15374(phase);
        if (ready) {
            // Raising a clamped sine to the 16th power leaves only narrow spikes near each peak.
            // The dub is the same wave offset by 0.55 rad and scaled by 0.6, which gives the
            // lub-dub.
            float lub = (float) Math.pow(Math.max(0, class_3532.method_15374(elapsed * 0.3f)), 16);
            float dub = (float) Math.pow(Math.max(0, class_3532.method_15374(elapsed * 0.3f - 0.55f)), 16);
            beat += KICK * (lub + 0.6f * dub);
        }
        return beat;
    }

    /** How big the field has grown at the gauge's progress (ease-out so it swells fast then settles). */
    public static float grow(float progress) {
        float p = class_3532.method_15363(progress, 0, 1);
        float out = 1 - (1 - p) * (1 - p);
        // Size runs from 0.3 when empty to 1.0 when full. At progress 0.5 the ease-out gives 0.75,
        // so the size is 0.825.
        return 0.3f + 0.7f * out;
    }

}
