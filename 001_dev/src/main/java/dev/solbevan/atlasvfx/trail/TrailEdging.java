package dev.solbevan.atlasvfx.trail;

/** The outline a {@link TrailLayer} is cut to. */
public sealed interface TrailEdging {

    /** A straight outline. */
    record Plain() implements TrailEdging {
    }

    /** Both ends cut into {@code teeth} notches, {@code depth} deep as a fraction of the length. */
    record Serrated(int teeth, float depth) implements TrailEdging {
    }

    /** {@code count} spikes of random length up to {@code maxLength} along the band's start, and a ragged tail. */
    record Spiked(int count, float maxLength) implements TrailEdging {
    }
}
