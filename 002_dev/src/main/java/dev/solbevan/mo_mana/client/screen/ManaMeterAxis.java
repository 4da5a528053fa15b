package dev.solbevan.mo_mana.client.screen;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.CastMode;

/**
 * The axis both mana meters share: the meter runs from 0 to 1 in one band per tier, each band
 * carrying that tier's stretch of mana (from the server's floor up to the castable budget), and the
 * selection head sweeps back and forth along it, easing down as it crosses a tier gate.
 */
public final class ManaMeterAxis {
    private static final double EPSILON = 1.0e-9;

    /** Integration steps per meter turn when timing the sweep. */
    private static final int STEPS_PER_TURN = 256;

    private ManaMeterAxis() {
    }

    /**
     * One tier's stretch of the meter: meter positions {@code barStart..barEnd} carry mana
     * {@code manaStart..manaEnd}. A tier the budget cannot reach has an empty stretch.
     */
    public record Band(double barStart, double barEnd, double manaStart, double manaEnd) {
        boolean empty() {
            return barEnd - barStart <= EPSILON;
        }
    }

    /** Bands I, II and III with an equal share of the meter each (the spiral: one turn per band). */
    public static Band[] equalBands(double castable, TierThresholds thresholds) {
        return bands(castable, thresholds, 1.0, 1.0, 1.0);
    }

    /**
     * Bands I, II and III over mana from the server's floor up to {@code castable}. Each reachable
     * tier gets its share of the meter, the shares scaled to fill it; tier I always has its share,
     * so the meter is never empty.
     */
    public static Band[] bands(double castable, TierThresholds thresholds, double... shares) {
        // The meter never reads below the least the server charges a composed cast.
        double floor = Math.max(CastMode.composedFloor(), thresholds.tierOne());
        double cap = Math.max(floor, castable);
        double[] cuts = {floor, Math.min(Math.max(floor, thresholds.tierTwo()), cap),
                Math.min(Math.max(floor, thresholds.tierThree()), cap), cap};
        boolean[] reachable = new boolean[3];
        double total = 0.0;
        for (int i = 0; i < 3; i++) {
            reachable[i] = i == 0 || cuts[i + 1] - cuts[i] > EPSILON;
            total += reachable[i] ? Math.max(EPSILON, shares[i]) : 0.0;
        }
        Band[] bands = new Band[3];
        double at = 0.0;
        for (int i = 0; i < 3; i++) {
            double width = reachable[i] ? Math.max(EPSILON, shares[i]) / total : 0.0;
            // The last reachable band ends exactly at 1, so rounding never leaves a gap at the end.
            double end = reachable[i] && !anyAfter(reachable, i) ? 1.0 : Math.min(1.0, at + width);
            bands[i] = new Band(at, end, cuts[i], cuts[i + 1]);
            at = end;
        }
        return bands;
    }

    private static boolean anyAfter(boolean[] reachable, int index) {
        for (int i = index + 1; i < reachable.length; i++) {
            if (reachable[i]) {
                return true;
            }
        }
        return false;
    }

    /** How many bands have a stretch of the meter (at least 1). */
    public static int reachable(Band[] bands) {
        int count = 0;
        for (Band band : bands) {
            if (!band.empty()) {
                count++;
            }
        }
        return Math.max(1, count);
    }

    /** The mana at a meter position. */
    public static double manaForFraction(double fraction, Band[] bands) {
        double f = Math.max(0.0, Math.min(1.0, fraction));
        double mana = bands[0].manaStart();
        for (Band band : bands) {
            if (band.empty()) {
                continue;
            }
            double t = Math.max(0.0, Math.min(1.0, (f - band.barStart()) / (band.barEnd() - band.barStart())));
            mana = band.manaStart() + (band.manaEnd() - band.manaStart()) * t;
            if (f <= band.barEnd()) {
                break;
            }
        }
        return mana;
    }

    /** The meter position of an amount of mana: 0 below the first band, 1 past the last. */
    public static double fractionForMana(double mana, Band[] bands) {
        double fraction = 0.0;
        for (Band band : bands) {
            if (band.empty()) {
                continue;
            }
            if (mana < band.manaStart()) {
                break;
            }
            double span = band.manaEnd() - band.manaStart();
            double t = span <= EPSILON ? 1.0 : Math.min(1.0, (mana - band.manaStart()) / span);
            fraction = band.barStart() + (band.barEnd() - band.barStart()) * t;
        }
        return fraction;
    }

    /** The spiral's head: {@code turns} turns, a gate at every whole turn. */
    public static double gatedSweepFraction(long startNanos, long nowNanos, int turns) {
        int n = Math.max(1, turns);
        double[] gates = new double[n - 1];
        for (int k = 1; k < n; k++) {
            gates[k - 1] = k;
        }
        return sweepFraction(startNanos, nowNanos, n, gates);
    }

    /**
     * The head's position (0..1) on a meter of {@code turns} revolutions: it runs out at
     * {@code casting.meterSweepsPerSecond} revolutions a second and back again, slowed to
     * {@code spiralGateSlowdown} of that rate at each gate (in turns), easing in and out over
     * {@code spiralGateSlowWidth} turns around it.
     */
    public static double sweepFraction(long startNanos, long nowNanos, double turns, double[] gates) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        double rate = Math.max(1.0e-3, cfg.meterSweepsPerSecond);
        double slow = Math.max(0.05, Math.min(1.0, cfg.spiralGateSlowdown));
        double half = Math.max(EPSILON, cfg.spiralGateSlowWidth / 2.0);
        int steps = (int) Math.ceil(STEPS_PER_TURN * Math.max(EPSILON, turns));
        double dx = turns / steps;
        // Time to reach each step, integrating 1 / speed along the meter.
        double[] reach = new double[steps + 1];
        for (int i = 0; i < steps; i++) {
            double x = (i + 0.5) * dx;
            double ease = 0.0;
            for (double gate : gates) {
                double u = Math.abs(x - gate) / half;
                if (u < 1.0) {
                    ease = Math.max(ease, 1.0 - u * u * (3.0 - 2.0 * u));
                }
            }
            reach[i + 1] = reach[i] + dx / (rate * (1.0 - (1.0 - slow) * ease));
        }
        double lap = reach[steps];
        double elapsed = Math.max(0.0, (nowNanos - startNanos) / 1.0e9) % (2.0 * lap);
        // Out, then back: the second half of each round trip runs the meter in reverse.
        double time = elapsed <= lap ? elapsed : 2.0 * lap - elapsed;
        int lo = 0;
        int hi = steps;
        while (hi - lo > 1) {
            int mid = (lo + hi) >>> 1;
            if (reach[mid] <= time) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        double within = (time - reach[lo]) / Math.max(EPSILON, reach[hi] - reach[lo]);
        return Math.max(0.0, Math.min(1.0, (lo + within) * dx / turns));
    }
}
