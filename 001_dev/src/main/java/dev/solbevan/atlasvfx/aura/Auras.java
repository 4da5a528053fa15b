package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxStyle;

/** Preset auras. */
public final class Auras {

    private Auras() {
    }

    /** Ward: a rotating glyph sigil under a translucent dome. */
    public static Aura ward(FxStyle style) {
        return new Aura(style,
                new AuraLayer.GroundSigil(1.4f, 0.02f, 12),
                new AuraLayer.Shell(ShellShape.DOME, 1f, 0.55f, 0.03f, 0.25f));
    }

    /**
     * Embers: a still circle on the ground with debris drifting upward.
     */
    public static Aura embers(FxStyle style) {
        return new Aura(style,
                new AuraLayer.GroundSigil(0.9f, 0f, 0), // embers get a circle on the floor, not glyphs
                new AuraLayer.Rise(style.debris().drifting(-0.004f).lasting(1.5f), 0.8f, 1.2f, 0.03f));
    }

    /** Three beads orbiting at chest height over rising wisps. */
    public static Aura orbit(FxStyle style) {
        return new Aura(style,
                new AuraLayer.Orbit(3, 0.45f, 0.6f, 0.12f, 0.16f),
                new AuraLayer.Rise(null, 0.25f, 1.0f, 0.02f));
    }

    /** Two helix strands climbing over a ground circle. */
    public static Aura helix(FxStyle style) {
        return new Aura(style,
                new AuraLayer.GroundSigil(0.8f, 0f, 0),
                new AuraLayer.Helix(2, 0.3f, 1.5f, 0.07f, 0.12f));
    }

    /** A glyph sigil on its own, turning in reverse. */
    public static Aura sigil(FxStyle style) {
        // A negative spin turns the glyph ring in reverse.
        return new Aura(style, new AuraLayer.GroundSigil(1.2f, -0.025f, 10));
    }

    /** Concentric shells: a bright sphere inside a shimmering cylinder. */
    public static Aura sphere(FxStyle style) {
        // The sphere is listed first so it is drawn before the cylinder that surrounds it.
        return new Aura(style,
                new AuraLayer.Shell(ShellShape.SPHERE, 1f, 0.5f, 0.02f, 0f),
                new AuraLayer.Shell(ShellShape.CYLINDER, 0.9f, 0.35f, 0.08f, 0.4f));
    }
}
