package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The full look of a {@link Trail}.
 *
 * @param layers        the bands, drawn in order
 * @param grain         texture laid over the surface; null draws plain colour
 * @param window        the part of the grain sprite used
 * @param blend         how the grain is blended
 * @param minBlockLight light floor for a lit trail, 0..15
 * @param thickness     how far thick layers stand off either side of the surface; 0 is flat
 * @param inner         where the surface starts across its width, 0..1
 * @param tailWidth     width at the tail of an open sweep, as a share of the full width
 * @param alongSegments grid rows along the sweep
 * @param flashColour   the colour a flash pulls toward
 * @param flashTicks    how long a flash lasts
 * @param clearance     blocks kept clear in front of the viewer's eye
 */
public record TrailStyle(List<TrailLayer> layers, @Nullable FxSprite grain, UvWindow window, FxBlend blend,
                         int minBlockLight, float thickness, float inner, float tailWidth, int alongSegments,
                         int flashColour, int flashTicks, float clearance) {

    public TrailStyle {
        layers = List.copyOf(layers);
    }

    /** Whether the grain is drawn: there is one and the blend is not glow. */
    public boolean textured() {
        return grain != null && blend != FxBlend.GLOW;
    }

    public TrailStyle withBlend(FxBlend blend) {
        return new TrailStyle(layers, grain, window, blend, minBlockLight, thickness, inner, tailWidth,
                alongSegments, flashColour, flashTicks, clearance);
    }
}
