package dev.solbevan.atlasvfx;

/** The part of a sprite a surface is mapped onto, as fractions of the sprite. */
public record UvWindow(float u0, float v0, float u1, float v1) {
    public static final UvWindow FULL = new UvWindow(0f, 0f, 1f, 1f);

    /** The sprite fraction for {@code t} along the rows. */
    public float u(float t) {
        return u0 + (u1 - u0) * t;
    }

    /** The sprite fraction for {@code t} along the columns. */
    public float v(float t) {
        return v0 + (v1 - v0) * t;
    }
}
