package dev.solbevan.mo_mana.client.particle;

import net.minecraft.class_2394;

/**
 * One burst of a particle pattern: which particle, the shape it is laid out in and how fast each
 * particle leaves. {@link ParticleBatchRenderer} turns it into positions and velocities.
 *
 * @param extent        radius (or length for {@link Shape#LINE}, spread for {@link Shape#CONE})
 * @param height        how high {@link Shape#PILLAR}, {@link Shape#PIPE} and {@link Shape#HELIX} rise
 * @param turns         how many times a {@link Shape#HELIX} winds
 * @param arms          the points of a {@link Shape#STAR}
 * @param verticalOffset lift of the whole batch above the origin
 * @param jitter        random offset added to each position, per axis
 * @param invert        particles travel inwards instead of outwards
 */
public record ParticleBatch(class_2394 particle, Shape shape, Alignment alignment, int count,
                            double extent, double height, double turns, int arms,
                            double verticalOffset, double jitter, double speed, double speedVariance,
                            boolean invert) {

    /** The layouts a batch can take. */
    public enum Shape {
        /** Every particle at the origin, flying off in random directions. */
        POINT,
        /** Evenly spaced on a circle, flying outwards. */
        RING,
        /** Scattered over a filled circle. */
        DISC,
        /** Evenly spread over a sphere's surface. */
        SPHERE,
        /** From the origin, outwards in the plane. */
        DISC_BURST,
        /** From the origin, outwards in every direction. */
        SPHERE_BURST,
        /** A column standing on world up. */
        PILLAR,
        /** The wall of a tube, rising evenly. */
        PIPE,
        /** A rising spiral. */
        HELIX,
        /** Along a star's outline. */
        STAR,
        /** From the origin, spraying around the axis. */
        CONE,
        /** Along the axis. */
        LINE
    }

    /** How a batch is turned: flat on the world, or facing the cast direction. */
    public enum Alignment {
        HORIZONTAL,
        FORWARD
    }

    /** A batch of {@code count} particles in {@code shape}, still, with nothing else set. */
    public static ParticleBatch of(class_2394 particle, Shape shape, Alignment alignment, int count, double extent) {
        return new ParticleBatch(particle, shape, alignment, count, extent, 0.0, 0.0, 0, 0.0, 0.0, 0.0, 0.0, false);
    }

    public ParticleBatch moving(double speed, double variance) {
        return new ParticleBatch(particle, shape, alignment, count, extent, height, turns, arms,
                verticalOffset, jitter, speed, variance, invert);
    }

    public ParticleBatch rising(double height, double turns) {
        return new ParticleBatch(particle, shape, alignment, count, extent, height, turns, arms,
                verticalOffset, jitter, speed, speedVariance, invert);
    }

    public ParticleBatch withArms(int arms) {
        return new ParticleBatch(particle, shape, alignment, count, extent, height, turns, arms,
                verticalOffset, jitter, speed, speedVariance, invert);
    }

    public ParticleBatch lifted(double verticalOffset, double jitter) {
        return new ParticleBatch(particle, shape, alignment, count, extent, height, turns, arms,
                verticalOffset, jitter, speed, speedVariance, invert);
    }

    public ParticleBatch inverted() {
        return new ParticleBatch(particle, shape, alignment, count, extent, height, turns, arms,
                verticalOffset, jitter, speed, speedVariance, !invert);
    }
}
