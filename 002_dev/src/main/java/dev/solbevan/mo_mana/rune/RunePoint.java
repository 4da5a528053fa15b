package dev.solbevan.mo_mana.rune;

/** A point of a rune glyph or of drawn ink; glyphs lie in the unit square, screen frame (y down). */
public record RunePoint(double x, double y) {

    public double distanceTo(RunePoint other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    /** The point a fraction {@code t} of the way to {@code other}. */
    public RunePoint lerp(RunePoint other, double t) {
        return new RunePoint(x + (other.x - x) * t, y + (other.y - y) * t);
    }
}
