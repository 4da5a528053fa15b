package dev.solbevan.mo_mana.staff;

/**
 * How a staff move reads its button.
 */
public enum ChargeProfile {
    /** Hold to build power, release fires the move. */
    WIND_UP,
    /**
     * Grows while held for up to {@code maxChargeTicks}, then stays at full.
     */
    GROWING,
    /**
     * Pulses while held, paying a cost each pulse.
     */
    CHANNEL
}
