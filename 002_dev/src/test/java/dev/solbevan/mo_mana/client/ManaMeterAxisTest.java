/*
 * Exercises ManaMeterAxis in three parts: bands that split the meter between tiers from a mana
 * budget and TierThresholds, the conversion of a meter fraction to mana and back, and
 * sweepFraction, which moves a head along the meter over time. The bands from the first test feed
 * the second, and the third times the head in laps derived from the casting config.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.client.screen.ManaMeterAxis;
import dev.solbevan.mo_mana.client.screen.ManaMeterAxis.Band;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import org.junit.jupiter.api.Test;

/** The mana meters' axis: tier bands, mana at a meter position and back, the sweeping head. */
class ManaMeterAxisTest {
    // Tier I's minimum lies below the composed minimum (120), where the meter starts.
    private static final TierThresholds TIERS = new TierThresholds(10, 150, 180);
    /**
     * Tolerance for the exact-arithmetic checks; the sweep checks use looser ones because a lap is
     * rounded to whole nanoseconds.
     */
    private static final double EPS = 1e-9;

    @Test
    void bandsShareTheMeterByTierAndTiersBeyondTheBudgetGetNone() {
        // With weights 1, 1, 2 the meter splits a quarter, a quarter and a half. Each band runs
        // from its tier's minimum to the next tier's minimum or the budget, and the first starts
        // at 120 rather than tier I's 10.
        Band[] all = ManaMeterAxis.bands(210, TIERS, 1, 1, 2);
        assertEquals(new Band(0, 0.25, 120, 150), all[0]);
        assertEquals(new Band(0.25, 0.5, 150, 180), all[1]);
        assertEquals(new Band(0.5, 1, 180, 210), all[2]);
        // A budget of 160 stops inside tier II, so only two bands remain, sharing the meter 1:1,
        // and the second is capped at 160.
        Band[] two = ManaMeterAxis.bands(160, TIERS, 1, 1, 2);
        assertEquals(new Band(0, 0.5, 120, 150), two[0]);
        assertEquals(new Band(0.5, 1, 150, 160), two[1]);
        assertEquals(2, ManaMeterAxis.reachable(two));
        // A budget below 120 still yields one band, degenerate at 120 to 120, spanning the whole
        // meter.
        Band[] poor = ManaMeterAxis.bands(5, TIERS, 1, 1, 2);
        assertEquals(new Band(0, 1, 120, 120), poor[0]);
        assertEquals(1, ManaMeterAxis.reachable(poor));
        // equalBands ignores weights: each of the three tiers gets a third.
        Band[] spiral = ManaMeterAxis.equalBands(210, TIERS);
        assertEquals(new Band(1 / 3.0, 2 / 3.0, 150, 180), spiral[1]);
    }

    @Test
    void manaAtAMeterPositionAndThePositionOfManaAreInverseAndClamped() {
        Band[] bands = ManaMeterAxis.bands(210, TIERS, 1, 1, 2);
        // 0.125 is halfway through band 0 (fraction 0 to 0.25, mana 120 to 150), so the mana is
        // 135.
        assertEquals(135, ManaMeterAxis.manaForFraction(0.125, bands), EPS);
        // Fractions on both sides of band edges must survive the round trip.
        for (double fraction : new double[] {0, 0.1, 0.25, 0.4, 0.6, 1}) {
            assertEquals(fraction, ManaMeterAxis.fractionForMana(ManaMeterAxis.manaForFraction(fraction, bands), bands), EPS);
        }
        // Fractions outside 0 to 1 clamp to the first band's start and the last band's end, and
        // out-of-range mana clamps to 0 or 1.
        assertEquals(120, ManaMeterAxis.manaForFraction(-1, bands), EPS);
        assertEquals(210, ManaMeterAxis.manaForFraction(2, bands), EPS);
        assertEquals(0, ManaMeterAxis.fractionForMana(5, bands), EPS);
        assertEquals(1, ManaMeterAxis.fractionForMana(500, bands), EPS);
    }

    @Test
    void theHeadSweepsOutAndBackAndSlowsThroughAGate() {
        // Nanoseconds for one pass of the head, because the second argument of sweepFraction is a
        // time in nanoseconds.
        long lap = Math.round(1e9 / MoManaConfig.get().casting.meterSweepsPerSecond);
        double[] none = {};
        assertEquals(0, ManaMeterAxis.sweepFraction(0, 0, 1, none), 1e-6);
        // Without gates the head moves linearly, reaching 0.5 at half a lap and 1 at a full lap.
        assertEquals(0.5, ManaMeterAxis.sweepFraction(0, lap / 2, 1, none), 1e-3);
        assertEquals(1, ManaMeterAxis.sweepFraction(0, lap, 1, none), 1e-3);
        // Only elapsed time counts, so the start time of 5 cancels out. After 1.75 laps the head
        // is three quarters of the way back, at 1 - 0.75 = 0.25.
        assertEquals(0.25, ManaMeterAxis.sweepFraction(5, 5 + lap + 3 * lap / 4, 1, none), 1e-3);
        // A gate at 0.5 slows the head, so at half a lap it has not reached 0.5.
        double gated = ManaMeterAxis.sweepFraction(0, lap / 2, 1, new double[] {0.5});
        assertTrue(gated < 0.49, "slowed before the gate: " + gated);
        double through = ManaMeterAxis.sweepFraction(0, lap, 1, new double[] {0.5});
        assertTrue(through > 0.5 && through < 1, "through the gate, not yet at the end: " + through);
    }
}
