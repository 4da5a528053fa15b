package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxCurve;

/**
 * The look of a telegraph.
 *
 * @param fill       the colour the area fills with as the windup runs
 * @param fillAlpha  alpha of the covered part
 * @param baseAlpha  alpha of the whole area before it is covered
 * @param edge       the outline colour
 * @param edgeAlpha  the outline's alpha
 * @param edgeWidth  the outline's width in blocks
 * @param hot        the leading front and the flash at the trigger
 * @param mode       how the fill advances
 * @param urgency    how fast the pulse beats over the windup, 0..1 in and out
 */
public record TelegraphStyle(int fill, float fillAlpha, float baseAlpha, int edge, float edgeAlpha, float edgeWidth,
                             int hot, FillMode mode, FxCurve urgency) {

    /** How the fill covers the area. */
    public enum FillMode {
        /** Outward from the origin, or along a line. */
        GROW,
        /** Around the origin, or across a line. */
        SWEEP,
        /** All at once, brightening. */
        PULSE
    }

    public TelegraphStyle withMode(FillMode mode) {
        return new TelegraphStyle(fill, fillAlpha, baseAlpha, edge, edgeAlpha, edgeWidth, hot, mode, urgency);
    }
}
