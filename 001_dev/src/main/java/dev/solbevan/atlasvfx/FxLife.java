package dev.solbevan.atlasvfx;

/**
 * The clock and state of one running shape: its age in ticks, and whether it was released,
 * cancelled or flashed, and when.
 */
public final class FxLife {
    private static final int NEVER = -1;

    private int age;
    private int releasedAt = NEVER;
    private int flashedAt = NEVER;
    private boolean cancelled;

    /** Ticks since the shape started; 0 on its first tick. */
    public int age() {
        return age;
    }

    /** One tick on. */
    public void advance() {
        age++;
    }

    /** {@code (age + partialTick) / ticks}, held to 0..1. */
    public float progress(float partialTick, int ticks) {
        return Math.min(1f, Math.max(0f, (age + partialTick) / ticks));
    }

    /** Marks the shape released; a second release keeps the first tick. */
    public void release() {
        if (releasedAt == NEVER) releasedAt = age;
    }

    public boolean released() {
        return releasedAt != NEVER;
    }

    /** Ticks since the release, or 0 while not released. */
    public float sinceRelease(float partialTick) {
        return released() ? age - releasedAt + partialTick : 0f;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean cancelled() {
        return cancelled;
    }

    /** Starts a flash now. */
    public void flash() {
        flashedAt = age;
    }

    /** The flash strength: 1 when it starts, falling to 0 over {@code ticks}; 0 if it never flashed. */
    public float flash(float partialTick, float ticks) {
        if (flashedAt == NEVER) return 0f;
        return Math.max(0f, 1f - (age - flashedAt + partialTick) / ticks);
    }
}
