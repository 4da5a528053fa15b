package dev.solbevan.mo_mana.client.screen;

import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import java.util.Arrays;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

/**
 * The cast-selection mana meter drawn as a flat bar: tier bands I, II and III side by side (their
 * widths from {@code casting.meterTierOneBandShare}/{@code meterTierTwoBandShare}), a head sweeping
 * back and forth over them, and a mark where the selection starts borrowing past current mana.
 * The spiral sibling is {@link SpiralManaMeterWidget}; the axis maths is {@link ManaMeterAxis}.
 */
public final class ManaMeterWidget {
    private static final int HEIGHT = 18;
    private static final int[] TIER_COLOURS = {0x2E6FB0, 0x7449A8, 0xC47A2C};
    private static final int BORROW_COLOUR = 0xFF3B30;

    /**
     * A reading of the meter: the head's position, the mana it selects (before the rune's cost
     * multiplier), whether that overdraws current mana, and the budget the meter spans.
     */
    public record Commitment(double fraction, double mana, boolean overdraw, double castable) {
    }

    private long startedAtNanos = System.nanoTime();
    private double costMultiplier = 1.0;
    @Nullable
    private Commitment lastDrawn;
    private int x;
    private int y;
    private int width = 200;

    public void setBounds(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = Math.max(24, width);
    }

    /** The rune's mana cost multiplier; 1 without a rune or for a non-positive multiplier, as the server charges. */
    public static double costOf(@Nullable RuneDefinition rune) {
        double multiplier = rune == null ? 1.0 : rune.manipulation().manaCostMultiplier();
        return multiplier > 0.0 ? multiplier : 1.0;
    }

    /** The last drawn reading, or a fresh one before the first render. */
    public Commitment sample() {
        Commitment drawn = lastDrawn;
        return drawn != null ? drawn : sampleNow();
    }

    /** Forgets the reading and starts the sweep again from the empty end. */
    public void reset() {
        lastDrawn = null;
        startedAtNanos = System.nanoTime();
    }

    private ManaMeterAxis.Band[] bands(double castable) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        double one = Math.max(0.0, cfg.meterTierOneBandShare);
        double two = Math.max(0.0, cfg.meterTierTwoBandShare);
        return ManaMeterAxis.bands(castable, ClientManaState.thresholds(), one, two, Math.max(0.0, 1.0 - one - two));
    }

    private Commitment sampleNow() {
        // As on the spiral, the budget is in selected mana: divided by the cost, charged back by it.
        double castable = ClientManaState.maximumCastable() / costMultiplier;
        ManaMeterAxis.Band[] bands = bands(castable);
        double fraction = ManaMeterAxis.sweepFraction(startedAtNanos, System.nanoTime(), 1.0, gates(bands));
        double mana = ManaMeterAxis.manaForFraction(fraction, bands);
        return new Commitment(fraction, mana, mana * costMultiplier > ClientManaState.current(), castable);
    }

    /** Where the reachable bands meet, as the head slows there. */
    private static double[] gates(ManaMeterAxis.Band[] bands) {
        double[] gates = new double[bands.length];
        int count = 0;
        for (ManaMeterAxis.Band band : bands) {
            if (!band.empty() && band.barEnd() < 1.0) {
                gates[count++] = band.barEnd();
            }
        }
        return Arrays.copyOf(gates, count);
    }

    /** Samples the selection, keeps it as the committed reading and draws the bar for the rune's cost. */
    public void render(class_332 g, class_327 textRenderer, @Nullable RuneDefinition rune, int accentColor) {
        costMultiplier = costOf(rune);
        Commitment commitment = sampleNow();
        lastDrawn = commitment;
        ManaMeterAxis.Band[] bands = bands(commitment.castable());
        TierThresholds thresholds = ClientManaState.thresholds();
        double current = ClientManaState.current();
        double threshold = ManaMeterAxis.fractionForMana(current / costMultiplier, bands);

        g.method_25294(x, y, x + width, y + HEIGHT, 0xB0101018);
        int inner = width - 4;
        for (int i = 0; i < bands.length; i++) {
            ManaMeterAxis.Band band = bands[i];
            if (band.empty()) {
                continue;
            }
            int from = x + 2 + (int) Math.round(band.barStart() * inner);
            int to = x + 2 + (int) Math.round(band.barEnd() * inner);
            g.method_25294(from, y + 2, to, y + HEIGHT - 2, RuneRenderer.withAlpha(TIER_COLOURS[i], 70));
            g.method_25294(from, y, from + 1, y + HEIGHT, RuneRenderer.withAlpha(TIER_COLOURS[i], 255));
            g.method_27535(textRenderer, class_2561.method_43470(ManipulationTier.values()[i].numeral()
                    + " " + Math.round(band.manaStart())), from + 2, y - 10, RuneRenderer.withAlpha(TIER_COLOURS[i], 255));
        }
        // The selection so far, then the borrowed stretch past current mana in red.
        int head = x + 2 + (int) Math.round(commitment.fraction() * inner);
        int borrow = x + 2 + (int) Math.round(threshold * inner);
        g.method_25294(x + 2, y + 5, Math.min(head, borrow), y + HEIGHT - 5, RuneRenderer.withAlpha(accentColor, 230));
        if (head > borrow) {
            g.method_25294(borrow, y + 5, head, y + HEIGHT - 5, RuneRenderer.withAlpha(BORROW_COLOUR, 230));
        }
        if (threshold > 0.0 && threshold < 1.0) {
            g.method_25294(borrow, y - 2, borrow + 1, y + HEIGHT + 2, 0xFFFFFFFF);
        }
        RuneRenderer.drawBorder(g, x, y, width, HEIGHT, RuneRenderer.withAlpha(accentColor, 200), 1);
        g.method_25294(head - 1, y - 3, head + 2, y + HEIGHT + 3, commitment.overdraw() ? 0xFFFF5555 : 0xFFFFFFFF);

        ManipulationTier tier = thresholds.tierFor(commitment.mana());
        String reading = tier.numeral() + "  " + Math.round(commitment.mana() * costMultiplier);
        g.method_27534(textRenderer, class_2561.method_43470(reading), x + width / 2, y + HEIGHT + 4,
                commitment.overdraw() ? 0xFFFF5555 : 0xFFFFFFFF);
    }
}
