package dev.solbevan.atlasvfx;

/** Where a painter draws: in the world, or on the HUD in pixels. */
public enum FxSpace {
    WORLD,
    SCREEN
}
