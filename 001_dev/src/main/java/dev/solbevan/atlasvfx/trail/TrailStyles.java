package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.List;

/** Ready-made trail looks, each built from one colour. */
public final class TrailStyles {
    /** A fine pale grain, so a lit blade reads as a surface and not flat paint. */
    private static final FxSprite GRAIN = FxSprite.blocks("white_concrete_powder");

    private static final FxCurve RISE = t -> t;
    private static final FxCurve HUMP = t -> (float) Math.sin(Math.PI * t);

    private TrailStyles() {
    }

    /** A blade arc: a body fading toward the tail under a bright cutting edge. */
    public static TrailStyle slash(int colour) {
        int hot = FxColor.mix(colour, FxColor.WHITE, 0.6f);
        return new TrailStyle(List.of(
                new TrailLayer(0.55f, 1f, 1f, 0f, 1f, t -> t * t, RISE,
                        t -> FxColor.mix(colour, hot, t * 0.4f), new TrailEdging.Serrated(5, 0.2f), 4),
                new TrailLayer(0.9f, 0.5f, 1.5f, 0.8f, 1f, RISE, HUMP,
                        t -> FxColor.mix(colour, hot, t), new TrailEdging.Plain(), 3)),
                GRAIN, UvWindow.FULL, FxBlend.LIT, 10, 0.04f, 0.35f, 0.3f, 24, FxColor.WHITE, 6, 0.6f);
    }

    /** A forward lane: a body with spiked sides around a hot core line. */
    public static TrailStyle thrust(int colour) {
        int hot = FxColor.mix(colour, FxColor.WHITE, 0.6f);
        return new TrailStyle(List.of(
                new TrailLayer(0.5f, 1f, 1f, 0f, 1f, RISE, HUMP,
                        t -> colour, new TrailEdging.Spiked(4, 0.3f), 4),
                new TrailLayer(0.9f, 0.5f, 1f, 0.35f, 0.65f, RISE, HUMP,
                        t -> FxColor.mix(colour, hot, t), new TrailEdging.Plain(), 2)),
                GRAIN, UvWindow.FULL, FxBlend.LIT, 10, 0f, 0f, 1f, 16, FxColor.WHITE, 4, 0.5f);
    }

    /** A glowing streak behind a moving point, paling toward its head. */
    public static TrailStyle streak(int colour) {
        int hot = FxColor.mix(colour, FxColor.WHITE, 0.5f);
        return new TrailStyle(List.of(
                new TrailLayer(0.6f, 1f, 1f, 0f, 1f, RISE, HUMP,
                        t -> colour, new TrailEdging.Plain(), 4),
                new TrailLayer(0.9f, 1f, 1f, 0.3f, 0.7f, RISE, HUMP,
                        t -> FxColor.mix(colour, hot, t), new TrailEdging.Plain(), 2)),
                null, UvWindow.FULL, FxBlend.GLOW, 0, 0f, 0f, 1f, 20, FxColor.WHITE, 4, 0f);
    }
}
