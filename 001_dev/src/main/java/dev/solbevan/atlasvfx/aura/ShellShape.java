package dev.solbevan.atlasvfx.aura;

/** Shell parameterisations an {@link AuraLayer.Shell} layer can wrap the entity in. */
public enum ShellShape {
    /** Full sphere scaled to the entity's dimensions. */
    SPHERE,
    /** Upper half only (dome above the feet). */
    DOME,
    /** Vertical cylinder, fading out towards its ends. */
    CYLINDER
}
