package dev.solbevan.atlasvfx;

/** How a mote moves once spawned. */
public enum Motion {
    /** Drawn in toward its anchor, turning faster as it closes. */
    GATHER,
    /** Circles its anchor. */
    ORBIT,
    /** Released free and drifts with its speed and gravity. */
    EMIT,
    /** Thrown out fast and slowed hard by drag. */
    BURST,
    /** Drops under gravity. */
    FALL
}
