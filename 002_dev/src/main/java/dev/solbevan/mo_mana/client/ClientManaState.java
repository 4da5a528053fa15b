package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;

/** The client's copy of the local player's mana pool, as the last {@link ManaSyncS2CPayload} gave it. */
public final class ClientManaState {
    private static double current;
    private static double max;
    private static double maxDebt;
    private static double efficiency = 1.0D;
    private static boolean infinite;
    private static TierThresholds thresholds = TierThresholds.of(0.0D, 1.0D);

    private ClientManaState() {
    }

    public static void update(ManaSyncS2CPayload payload) {
        current = payload.current();
        max = payload.max();
        maxDebt = payload.maxDebt();
        efficiency = payload.efficiency();
        infinite = payload.infinite();
        // Built the way the server builds them, so the client's tiers match the server's.
        thresholds = TierThresholds.of(max, efficiency);
    }

    /** Current mana; negative while in debt. */
    public static double current() {
        return current;
    }

    public static double max() {
        return max;
    }

    public static double maxDebt() {
        return maxDebt;
    }

    public static boolean isInfinite() {
        return infinite;
    }

    /** The most one cast may commit: what is left plus the room still open below zero (as the server reckons it). */
    public static double maximumCastable() {
        return Math.max(0.0D, current + maxDebt);
    }

    public static TierThresholds thresholds() {
        return thresholds;
    }
}
