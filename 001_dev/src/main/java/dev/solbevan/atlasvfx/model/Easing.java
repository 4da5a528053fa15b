package dev.solbevan.atlasvfx.model;

import java.util.Locale;

/** The easings a keyframe interpolation may hold between two keys. */
public enum Easing {
    LINEAR,
    STEP,
    EASE_IN_SINE,
    EASE_OUT_SINE,
    EASE_IN_OUT_SINE,
    EASE_IN_QUAD,
    EASE_OUT_QUAD,
    EASE_IN_OUT_QUAD,
    EASE_IN_CUBIC,
    EASE_OUT_CUBIC,
    EASE_IN_OUT_CUBIC,
    EASE_IN_QUART,
    EASE_OUT_QUART,
    EASE_IN_OUT_QUART,
    EASE_IN_QUINT,
    EASE_OUT_QUINT,
    EASE_IN_OUT_QUINT,
    EASE_IN_EXPO,
    EASE_OUT_EXPO,
    EASE_IN_OUT_EXPO,
    EASE_IN_CIRC,
    EASE_OUT_CIRC,
    EASE_IN_OUT_CIRC,
    EASE_IN_BACK,
    EASE_OUT_BACK,
    EASE_IN_OUT_BACK,
    EASE_IN_ELASTIC,
    EASE_OUT_ELASTIC,
    EASE_IN_OUT_ELASTIC,
    EASE_IN_BOUNCE,
    EASE_OUT_BOUNCE,
    EASE_IN_OUT_BOUNCE;

    /** The easing named by {@code name}, matched in snake or camel case, defaulting to linear so an unknown name blends. */
    public static Easing named(String name) {
        // Accept snake and camel, so an exported "easeInOutSine" and a hand-written "ease_in_out_sine" both land.
        String key = name.trim().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
        try {
            return valueOf(key);
        } catch (IllegalArgumentException notAnEasing) {
            return LINEAR;
        }
    }

    /**
     * Eases a {@code t} in {@code [0, 1]} through this curve: linear passes it straight, step holds the start until the
     * end, and the rate curves reshape it per their type, with {@code arg} tuning the overshoot of back easings (defaulting to the usual 1.70158) and the rebound of elastic ones; the rest ignore it.
     */
    public float apply(float t, float arg) {
        return switch (this) {
            case LINEAR -> t;
            // The step holds at 0 for every t below 1 and only jumps to 1 at exactly 1.
            case STEP -> t < 1f ? 0f : 1f;
            case EASE_IN_SINE -> 1f - (float) Math.cos(t * Math.PI / 2);
            case EASE_OUT_SINE -> (float) Math.sin(t * Math.PI / 2);
            case EASE_IN_OUT_SINE -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);
            case EASE_IN_QUAD -> in(t, 2);
            case EASE_OUT_QUAD -> out(t, 2);
            case EASE_IN_OUT_QUAD -> inOut(t, 2);
            case EASE_IN_CUBIC -> in(t, 3);
            case EASE_OUT_CUBIC -> out(t, 3);
            case EASE_IN_OUT_CUBIC -> inOut(t, 3);
            case EASE_IN_QUART -> in(t, 4);
            case EASE_OUT_QUART -> out(t, 4);
            case EASE_IN_OUT_QUART -> inOut(t, 4);
            case EASE_IN_QUINT -> in(t, 5);
            case EASE_OUT_QUINT -> out(t, 5);
            case EASE_IN_OUT_QUINT -> inOut(t, 5);
            // The guard pins t = 0 to exactly 0, since 2^-10 alone would leave about 0.001.
            case EASE_IN_EXPO -> t <= 0 ? 0 : (float) Math.pow(2, 10 * (double) t - 10);
            // The guard pins t = 1 to exactly 1 for the same reason.
            case EASE_OUT_EXPO -> t >= 1 ? 1 : 1 - (float) Math.pow(2, -10 * (double) t);
            case EASE_IN_OUT_EXPO -> t <= 0 ? 0 : t >= 1 ? 1
                    : t < 0.5f ? (float) Math.pow(2, 20 * (double) t - 10) / 2
                    : (2 - (float) Math.pow(2, -20 * (double) t + 10)) / 2;
            case EASE_IN_CIRC -> 1 - (float) Math.sqrt(1.0 - t * t);
            case EASE_OUT_CIRC -> (float) Math.sqrt(1 - (t - 1.0) * (t - 1.0));
            case EASE_IN_OUT_CIRC -> t < 0.5f
                    ? (1 - (float) Math.sqrt(1 - 4 * (double) t * t)) / 2
                    : ((float) Math.sqrt(1 - Math.pow(-2 * (double) t + 2, 2)) + 1) / 2;
            case EASE_IN_BACK -> back(t, arg);
            // Out and in-out back easing mirror the in curve, so a single overshoot formula serves
            // all three.
            case EASE_OUT_BACK -> 1 - back(1 - t, arg);
            case EASE_IN_OUT_BACK -> t < 0.5f ? back(2 * t, arg) / 2 : 1 - back(2 - 2 * t, arg) / 2;
            // Here elastic is the out curve; the in curve mirrors it through 1 - t.
            case EASE_IN_ELASTIC -> 1 - elastic(1 - t, arg);
            case EASE_OUT_ELASTIC -> elastic(t, arg);
            case EASE_IN_OUT_ELASTIC -> t < 0.5f ? (1 - elastic(1 - 2 * t, arg)) / 2 : (1 + elastic(2 * t - 1, arg)) / 2;
            case EASE_IN_BOUNCE -> 1 - bounce(1 - t);
            case EASE_OUT_BOUNCE -> bounce(t);
            case EASE_IN_OUT_BOUNCE -> t < 0.5f ? (1 - bounce(1 - 2 * t)) / 2 : (1 + bounce(2 * t - 1)) / 2;
        };
    }

    private static float in(float t, int power) {
        return (float) Math.pow(t, power);
    }

    private static float out(float t, int power) {
        return 1 - (float) Math.pow(1 - t, power);
    }

    private static float inOut(float t, int power) {
        // The first half scales t^power by 2^(power-1) so both halves meet at 0.5. For power 2 at
        // t = 0.5 this gives 2 * 0.25 = 0.5.
        return t < 0.5f ? (float) (Math.pow(2, power - 1) * Math.pow(t, power)) : 1 - (float) Math.pow(-2 * (double) t + 2, power) / 2;
    }

    /** The back easing with overshoot {@code arg}, defaulting to the standard 1.70158 when none is given. */
    private static float back(float t, float arg) {
        // NaN stands for "no argument given", so callers pass Float.NaN to get the default.
        float overshoot = Float.isNaN(arg) ? 1.70158f : arg;
        return t * t * ((overshoot + 1) * t - overshoot);
    }

    /** The elastic easing with springiness {@code arg} (at least 0.1, defaulting to 1); a higher value shortens the period. */
    private static float elastic(float t, float arg) {
        // The endpoints return exactly 0 and 1; the formula alone would not land on them.
        if (t <= 0 || t >= 1) {
            return t <= 0 ? 0 : 1;
        }
        // The 0.1 floor keeps the period at or below 3, and also keeps it from dividing by zero. A
        // springiness of 2 gives a period of 0.15.
        float springiness = Float.isNaN(arg) ? 1f : Math.max(0.1f, arg);
        double period = 0.3 / springiness;
        return (float) (Math.pow(2, -10 * (double) t) * Math.sin((t - period / 4) * (2 * Math.PI) / period) + 1);
    }

    /** The standard out-bounce easing. */
    private static float bounce(float t) {
        // The four parabolas share n and are centred at 1.5, 2.25 and 2.625 over d, so each arc
        // meets the next one. At t = 1 the last branch gives 0.984375 + 0.015625 = 1.
        final float n = 7.5625f;
        final float d = 2.75f;
        if (t < 1 / d) {
            return n * t * t;
        } else if (t < 2 / d) {
            t -= 1.5f / d;
            return n * t * t + 0.75f;
        } else if (t < 2.5f / d) {
            t -= 2.25f / d;
            return n * t * t + 0.9375f;
        } else {
            t -= 2.625f / d;
            return n * t * t + 0.984375f;
        }
    }
}
