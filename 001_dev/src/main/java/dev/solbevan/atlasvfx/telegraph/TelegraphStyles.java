package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxCurve;

/** Ready-made telegraph looks. */
public final class TelegraphStyles {
    /** Red, with a pulse that races near the end. */
    public static final TelegraphStyle DANGER = style(0xFF3A28, 0.4f, t -> t * t * t);
    /** Amber, calmer. */
    public static final TelegraphStyle WARNING = style(0xFFAA30, 0.3f, t -> t);

    private TelegraphStyles() {
    }

    /** A growing telegraph in one colour. */
    public static TelegraphStyle of(int rgb) {
        return style(rgb, 0.35f, t -> t * t);
    }

    private static TelegraphStyle style(int rgb, float fillAlpha, FxCurve urgency) {
        // The edge is a little paler than the fill and the front paler still, so both read over it.
        return new TelegraphStyle(rgb, fillAlpha, 0.08f, FxColor.mix(rgb, FxColor.WHITE, 0.25f), 0.85f, 0.12f,
                FxColor.mix(rgb, FxColor.WHITE, 0.65f), TelegraphStyle.FillMode.GROW, urgency);
    }
}
