package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.config.MoManaConfig;

/** Per-pulse draw of a channeled staff move; see {@link ChargeProfile#CHANNEL}. */
public record ChannelCost(double manaPerPulse, int pulseTicks) {
    public ChannelCost {
        // Negative cost becomes zero, and the pulse period is at least one tick so pulses have a
        // positive interval.
        manaPerPulse = Math.max(0.0, manaPerPulse);
        pulseTicks = Math.max(1, pulseTicks);
    }

    /** The staves' configured base rate. */
    public static ChannelCost standard() {
        MoManaConfig.Staves staves = MoManaConfig.get().staves;
        return new ChannelCost(staves.channelManaPerPulse, staves.channelPulseTicks);
    }
}
