package dev.solbevan.mo_mana.client;

/**
 * The spell-HUD target, remembered with a grace window.
 *
 * <p>A sighting starts a grace timer; the target is kept until it has not been seen for longer
 * than the grace window, so the HUD does not flicker when the aim briefly leaves it. Pure and
 * side-effect free; the HUD hands it the focused entity once a frame.
 */
public final class StickyTarget {
    /** The HUD's "no one". */
    public static final int NONE = -1;

    private final int graceTicks;
    private int entityId = NONE;
    private long lastLookedAt;

    public StickyTarget(int graceTicks) {
        // A negative grace is treated as 0, so the target is dropped on the first tick after it
        // was last seen.
        this.graceTicks = Math.max(0, graceTicks);
    }

    /** Records the entity looked at this frame; {@link #NONE} is ignored. */
    public void observe(int lookedAt, long now) {
        // A frame with no focused entity leaves both the id and the timestamp alone, so the grace
        // window keeps counting from the last real sighting.
        if (lookedAt != NONE) {
            entityId = lookedAt;
            lastLookedAt = now;
        }
    }

    /**
     * The lock as of {@code now}, dropping it once its grace window ran out. Call every frame so the
     * timer expires on schedule, with or without a fresh sighting.
     */
    public int current(long now) {
        // The comparison is strict: a target seen at tick 10 with a grace of 5 is still held at
        // tick 15 and dropped at tick 16.
        if (entityId != NONE && now - lastLookedAt > graceTicks) {
            entityId = NONE;
        }
        return entityId;
    }

    public void clear() {
        entityId = NONE;
    }
}
