package dev.solbevan.mo_mana.client.render;

/**
 * The gloss of a magic circle: a highlight tint, a slow breathing pulse and a glint band sweeping
 * across the sheet. All are driven by the wall clock in milliseconds; the seed shifts the phase so
 * circles side by side do not shine in step.
 */
public final class CircleGloss {

    /** One breath of the pulse. */
    private static final long PULSE_MS = 2400L;
    /** One pass of the glint, including the rest before the next. */
    private static final long SWEEP_MS = 3600L;
    /** Half width of the glint band, as a share of the sheet. */
    private static final float BAND = 0.14F;

    private CircleGloss() {
    }

    /** The colour lightened towards white by {@code amount} (0 keeps it, 1 is white). */
    public static int tint(int rgb, float amount) {
        float k = Math.max(0.0F, Math.min(1.0F, amount));
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r = Math.round(r + (255 - r) * k);
        g = Math.round(g + (255 - g) * k);
        b = Math.round(b + (255 - b) * k);
        return (r << 16) | (g << 8) | b;
    }

    /** The gloss strength, breathing between 0.35 and 0.65. */
    public static float pulse(long timeMs, long seed) {
        double phase = (timeMs + offset(seed, PULSE_MS)) % PULSE_MS / (double) PULSE_MS;
        return (float) (0.5 + 0.15 * Math.sin(phase * Math.PI * 2.0));
    }

    /**
     * The glint at {@code pos01} across the sheet: 1 at the centre of the band, 0 outside it. The
     * band crosses from just before 0 to just past 1 in the first two thirds of each pass and then
     * rests.
     */
    public static float sweep(float pos01, long timeMs, long seed) {
        double phase = (timeMs + offset(seed, SWEEP_MS)) % SWEEP_MS / (double) SWEEP_MS;
        double travel = phase / (2.0 / 3.0);
        if (travel > 1.0) {
            return 0.0F;
        }
        double centre = -BAND + travel * (1.0 + 2.0 * BAND);
        double edge = 1.0 - Math.abs(pos01 - centre) / BAND;
        return edge <= 0.0 ? 0.0F : (float) (edge * edge);
    }

    private static long offset(long seed, long period) {
        long mixed = seed * 0x9E3779B97F4A7C15L;
        return Math.floorMod(mixed ^ (mixed >>> 29), period);
    }
}
