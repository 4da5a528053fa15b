package dev.solbevan.atlasvfx;

/** An effect pinned to an entity by {@link FxAttachments}. */
public interface FxAttachment {
    int entityId();

    /** Lift the effect off and let it fade out. */
    void detach();

    /** Lift the effect off and end it at once. */
    void cancel();

    /** Whether it is still pinned. */
    boolean attached();

    /** Whether its effect is running right now. */
    boolean showing();
}
