package dev.solbevan.atlasvfx.telegraph;

/**
 * When a telegraph starts warning, when it triggers, and how long it fades after; the ticks are
 * absolute, in the world clock.
 */
public record TelegraphTiming(long startTick, long triggerTick, int fadeTicks) {

    /** A windup starting {@code now}. */
    public static TelegraphTiming starting(long now, int windupTicks, int fadeTicks) {
        return new TelegraphTiming(now, now + windupTicks, fadeTicks);
    }

    /** How far the windup has run at {@code now}, 0..1. */
    public float progress(double now) {
        return clamp((now - startTick) / (triggerTick - startTick));
    }

    /** How far the fade after {@code trigger} has run at {@code now}, 0..1; 0 before it. */
    public float afterTrigger(double now, long trigger) {
        return clamp((now - trigger) / fadeTicks);
    }

    private static float clamp(double value) {
        return (float) Math.max(0.0, Math.min(1.0, value));
    }
}
