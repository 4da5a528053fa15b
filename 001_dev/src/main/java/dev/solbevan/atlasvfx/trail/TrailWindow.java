package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxLife;

/**
 * Which part of a surface a trail shows over its life: a head and a tail position along the sweep
 * (0..1), and a fade.
 */
public final class TrailWindow {
    private static final FxCurve SWING = FxCurve.easeOut(2f);

    /** Ticks the head takes to cross the surface; 0 shows it whole from the start. */
    private final int sweepTicks;
    /** How much of the sweep trails behind the head. */
    private final float length;
    /** Age the fade starts at; -1 never fades. */
    private final int fadeStart;
    private final int fadeTicks;

    private TrailWindow(int sweepTicks, float length, int fadeStart, int fadeTicks) {
        this.sweepTicks = sweepTicks;
        this.length = length;
        this.fadeStart = fadeStart;
        this.fadeTicks = fadeTicks;
    }

    /**
     * The head sweeps across in {@code swingTicks} with {@code length} of the sweep behind it, then
     * the tail chases the head off over {@code fadeTicks}.
     */
    public static TrailWindow swing(int swingTicks, float length, int fadeTicks) {
        return new TrailWindow(swingTicks, length, swingTicks, fadeTicks);
    }

    /** The whole surface, for as long as it lasts. */
    public static TrailWindow follow() {
        return new TrailWindow(0, 1f, -1, 0);
    }

    /** The whole surface while it extends, then faded out over {@code fadeTicks}. */
    public static TrailWindow hold(int extendTicks, int fadeTicks) {
        return new TrailWindow(0, 1f, extendTicks, fadeTicks);
    }

    public boolean done(FxLife life) {
        return fadeStart >= 0 && life.age() >= fadeStart + fadeTicks;
    }

    public float head(FxLife life, float partialTick) {
        return sweepTicks == 0 ? 1f : SWING.at(life.progress(partialTick, sweepTicks));
    }

    public float tail(FxLife life, float partialTick) {
        if (sweepTicks == 0) return 0f;
        float head = head(life, partialTick);
        float tail = Math.max(0f, head - length);
        return tail + (head - tail) * fading(life, partialTick);
    }

    public float fade(FxLife life, float partialTick) {
        return 1f - fading(life, partialTick);
    }

    /** How far the fade has run, 0..1. */
    private float fading(FxLife life, float partialTick) {
        if (fadeStart < 0) return 0f;
        return Math.min(1f, Math.max(0f, (life.age() + partialTick - fadeStart) / fadeTicks));
    }
}
