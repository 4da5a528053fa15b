package dev.solbevan.atlasvfx;

/** A running effect, as handed back to whoever started it. */
public interface FxHandle {
    /** Let the effect finish on its own terms: it stops growing and fades out. */
    void release();

    /** End the effect at once. */
    void cancel();

    /** Flash the effect now. */
    void flash();

    /** Whether the effect is still running. */
    boolean alive();
}
