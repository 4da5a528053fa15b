package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxCurve;

/**
 * One band of a trail, stacked with the others of its {@link TrailStyle}.
 *
 * @param opacity     overall alpha
 * @param depth       share of the style's thickness this layer stands off the surface
 * @param packing     above 1 crowds the columns toward the band's end
 * @param bandStart   where the band starts across the surface, 0 inner edge
 * @param bandEnd     where it ends, 1 outer edge
 * @param alongAlpha  alpha from tail (0) to head (1)
 * @param acrossAlpha alpha from the band's start (0) to its end (1)
 * @param colour      colour from tail to head
 * @param edging      the outline it is cut to
 * @param columns     grid columns across the band, for a plain outline
 */
public record TrailLayer(float opacity, float depth, float packing, float bandStart, float bandEnd,
                         FxCurve alongAlpha, FxCurve acrossAlpha, Ramp colour, TrailEdging edging, int columns) {

    /** A colour over 0..1. */
    @FunctionalInterface
    public interface Ramp {
        int at(float t);
    }
}
