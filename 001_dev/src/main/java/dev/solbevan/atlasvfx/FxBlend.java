package dev.solbevan.atlasvfx;

/** How a sprite or surface is blended into the scene. */
public enum FxBlend {
    /** Additive vertex colour, no texture: soft discs and untextured surfaces. */
    GLOW,
    /** The atlas picture, translucent and lit by the world. */
    LIT,
    /** The atlas picture, additive and full bright. */
    EMISSIVE
}
