/*
 * Lays out one ParticleBatch as particle positions and velocities and hands each one to a Sink,
 * without touching a world. emit builds a Basis from the forward vector once. For every index it
 * then derives a progress value t, asks sample for a shape-specific offset and direction, adds the
 * vertical offset, optional jitter and a randomized speed, and places the particle. All randomness
 * comes from one Random seeded by the caller and drawn in a fixed order, so the same seed, origin
 * and batch reproduce the same layout.
 */
package dev.solbevan.mo_mana.client.particle;

import java.util.Random;

import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_638;

/**
 * Expands a {@link ParticleBatch} into concrete particle emissions.
 *
 * <p>Pure geometry: given an origin, a forward axis, a seed, and a {@link Sink}, it decides
 * where every particle goes and how fast it leaves, without needing a world. A client world
 * supplies the actual sink.
 */
public final class ParticleBatchRenderer {

    /**
     * World up; used as the outward direction of vertical shapes and as the fallback cross-product
     * reference in Basis.
     */
    private static final class_243 UP = new class_243(0.0, 1.0, 0.0);

    private ParticleBatchRenderer() {
    }

    /** Receives each particle's spawn position and velocity. */
    @FunctionalInterface
    public interface Sink {
        /**
         * Called once per particle in index order; the velocity is already scaled to speed and
         * inverted if the batch asks for it.
         */
        void place(class_2394 particle, class_243 position, class_243 velocity);
    }

    /** Emit into a client world. */
    public static void emit(
            class_638 level, class_243 origin, class_243 forward, ParticleBatch batch, long seed) {
        // Adapts the sink to the level's particle call, splitting position and velocity into their
        // x, y and z components.
        emit(origin, forward, batch, seed,
                (particle, position, velocity) -> level.method_8466(
                        particle,
                        true,
                        position.field_1352,
                        position.field_1351,
                        position.field_1350,
                        velocity.field_1352,
                        velocity.field_1351,
                        velocity.field_1350
                ));
    }

    /** Emit into an arbitrary sink. */
    public static void emit(
            class_243 origin, class_243 forward, ParticleBatch batch, long seed, Sink sink) {
        // One generator serves the whole batch, and each particle draws from it in a fixed order:
        // sample, then jitter, then speed. Reordering or adding a draw shifts every later particle
        // for the same seed.
        Random random = new Random(seed);
        Basis basis = Basis.of(forward, batch.alignment());
        int count = batch.count();
        for (int index = 0; index < count; index++) {
            // t runs from 0 at the first particle to 1 at the last, so count 5 gives 0, 0.25, 0.5,
            // 0.75 and 1. A single particle sits at 0.5, which also avoids dividing by zero. A
            // count of zero or less emits nothing.
            double t = count == 1 ? 0.5 : index / (double) (count - 1);
            Sample sample = sample(batch, basis, random, index, t, count);
            class_243 position = origin
                    .method_1031(0.0, batch.verticalOffset(), 0.0)
                    .method_1019(sample.position);
            // Adds an independent offset of up to plus or minus jitter on each axis; with zero
            // jitter no random numbers are drawn here.
            if (batch.jitter() > 0.0) {
                position = position.method_1031(
                        signed(random) * batch.jitter(),
                        signed(random) * batch.jitter(),
                        signed(random) * batch.jitter()
                );
            }
            // With speed 0.1, variance 0.3 and a draw of -0.8 the result is -0.14, which clamps to
            // 0.
            double speed = Math.max(
                    0.0,
                    batch.speed() + signed(random) * batch.speedVariance()
            );
            // A near-zero direction cannot be normalized, so such particles stay still. Shapes may
            // return unnormalized directions, such as the helix tangent, because normalizing
            // happens here.
            class_243 velocity = sample.direction.method_1027() < 1.0e-8
                    ? class_243.field_1353
                    : sample.direction.method_1029().method_1021(speed);
            // Flips the velocity after it is scaled, so an outward burst travels inward instead.
            if (batch.invert()) {
                velocity = velocity.method_22882();
            }
            sink.place(batch.particle(), position, velocity);
        }
    }

    /**
     * Offset from the emission point and unnormalized travel direction for one particle.
     */
    private record Sample(class_243 position, class_243 direction) {
    }

    /**
     * RING, DISC, DISC_BURST, CONE and LINE are laid out in the basis. PILLAR, PIPE, HELIX and
     * STAR use world axes regardless of alignment.
     */
    private static Sample sample(
            ParticleBatch batch,
            Basis basis,
            Random random,
            int index,
            double t,
            int count
    ) {
        // Spaces particles over a full turn using count rather than count - 1, so the last
        // particle does not land on the first: count 4 gives 0, 90, 180 and 270 degrees.
        double angle = Math.PI * 2.0 * index / Math.max(1, count);
        class_243 radial = basis.radial(angle);
        return switch (batch.shape()) {
            // POINT emits everything from the origin in independent random directions, ignoring
            // index and basis.
            case POINT -> new Sample(class_243.field_1353, randomUnit(random));

            // RING places particles on a circle of radius extent, each moving outward along its
            // own radius.
            case RING -> new Sample(radial.method_1021(batch.extent()), radial);

            case DISC -> {
                // Taking the square root of the uniform draw spreads particles evenly over the
                // disc's area instead of bunching them at the centre.
                double a = random.nextDouble() * Math.PI * 2.0;
                class_243 r = basis.radial(a);
                yield new Sample(r.method_1021(batch.extent() * Math.sqrt(random.nextDouble())), r);
            }

            case SPHERE -> {
                // Points spread evenly over a sphere of radius extent, each moving outward.
                class_243 dir = fibonacciSphere(index, count);
                yield new Sample(dir.method_1021(batch.extent()), dir);
            }

            // The burst variants start every particle at the origin and use the ring or sphere
            // only for the direction of motion.
            case DISC_BURST -> new Sample(class_243.field_1353, radial);

            case SPHERE_BURST -> new Sample(class_243.field_1353, fibonacciSphere(index, count));

            case PILLAR -> {
                // PILLAR fills a vertical cylinder of radius extent and height batch.height with
                // random points, all rising straight up.
                double a = random.nextDouble() * Math.PI * 2.0;
                class_243 r = new class_243(Math.cos(a), 0.0, Math.sin(a));
                class_243 p = r.method_1021(batch.extent() * Math.sqrt(random.nextDouble()))
                        .method_1031(0.0, random.nextDouble() * batch.height(), 0.0);
                yield new Sample(p, UP);
            }

            case PIPE -> {
                // PIPE puts particles on the cylinder wall while t lifts them from 0 to height, so
                // index order traces one rising turn.
                class_243 p = new class_243(
                        Math.cos(angle) * batch.extent(),
                        t * batch.height(),
                        Math.sin(angle) * batch.extent()
                );
                yield new Sample(p, UP);
            }

            case HELIX -> {
                // Makes batch.turns revolutions as t goes from 0 to 1 while climbing to height.
                // The tangent's fixed 0.35 upward part tilts the motion along the coil.
                double a = Math.PI * 2.0 * batch.turns() * t;
                class_243 r = new class_243(Math.cos(a), 0.0, Math.sin(a));
                class_243 tangent = new class_243(-Math.sin(a), 0.35, Math.cos(a));
                yield new Sample(
                        r.method_1021(batch.extent()).method_1031(0.0, t * batch.height(), 0.0),
                        tangent
                );
            }

            // STAR positions depend only on index and draw nothing from the generator.
            case STAR -> star(batch, index, t, count);

            case CONE -> {
                // The offset is perpendicular to the axis with length up to extent, so extent 1
                // allows up to 45 degrees off the axis. The square root spreads directions evenly
                // over the cone's cross-section.
                double spread = batch.extent() * Math.sqrt(random.nextDouble());
                class_243 off = basis.radial(random.nextDouble() * Math.PI * 2.0).method_1021(spread);
                yield new Sample(class_243.field_1353, basis.axis.method_1019(off).method_1029());
            }

            // LINE steps from the origin to extent along the forward axis as t goes from 0 to 1,
            // and every particle moves along that axis.
            case LINE -> new Sample(basis.axis.method_1021(batch.extent() * t), basis.axis);
        };
    }

    private static Sample star(ParticleBatch batch, int index, double t, int count) {
        // Walk the star's outline: alternating outer and inner vertices at equal intervals.
        int vertices = batch.arms() * 2;
        double edgePosition = t * vertices;
        // Clamping keeps t = 1 on the last edge. With 5 arms there are 10 vertices: edgePosition
        // 10 becomes edge 9 with along 1, which ends on vertex 0 and closes the outline.
        int edge = Math.min(vertices - 1, (int) edgePosition);
        double along = edgePosition - edge;
        class_243 a = starVertex(edge, vertices, batch.extent());
        class_243 b = starVertex((edge + 1) % vertices, vertices, batch.extent());
        class_243 position = a.method_35590(b, along);
        class_243 direction = position.method_1027() < 1.0e-8 ? UP : position.method_1029();
        return new Sample(position, direction);
    }

    private static class_243 starVertex(int index, int vertices, double extent) {
        // Vertex 0 points toward -Z. Even vertices are the outer points at radius extent and odd
        // ones the inner notches at 0.42 of it; all sit 0.04 above the origin.
        double angle = -Math.PI / 2.0 + Math.PI * 2.0 * index / vertices;
        double radius = index % 2 == 0 ? extent : extent * 0.42;
        return new class_243(Math.cos(angle) * radius, 0.04, Math.sin(angle) * radius);
    }

    private static class_243 fibonacciSphere(int index, int count) {
        // y runs evenly from near +1 to near -1, inset by half a step: count 4 gives 0.75, 0.25,
        // -0.25 and -0.75.
        double y = 1.0 - (2.0 * (index + 0.5) / Math.max(1, count));
        double radius = Math.sqrt(Math.max(0.0, 1.0 - y * y));
        // Each point turns by π(3 − √5), about 2.4 radians, so successive points never line up in
        // columns.
        double angle = Math.PI * index * (3.0 - Math.sqrt(5.0));
        return new class_243(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * Rejection sampling redraws cube points that fall outside the unit ball or too near zero, so
     * the normalized result is uniform over all directions.
     */
    private static class_243 randomUnit(Random random) {
        class_243 v;
        do {
            v = new class_243(signed(random), signed(random), signed(random));
        } while (v.method_1027() < 1.0e-6 || v.method_1027() > 1.0);
        return v.method_1029();
    }

    private static double signed(Random random) {
        // Uniform value in [-1, 1).
        return random.nextDouble() * 2.0 - 1.0;
    }

    /** A right/up/forward frame for laying a pattern out against the cast direction. */
    private record Basis(class_243 right, class_243 up, class_243 axis) {

        /**
         * HORIZONTAL ignores forward and lays patterns flat in world XZ with the axis straight up.
         * Otherwise the axis is the normalized forward vector, or +Z when forward is zero, and two
         * cross products make right, up and axis mutually perpendicular unit vectors.
         */
        static Basis of(class_243 forward, ParticleBatch.Alignment alignment) {
            if (alignment == ParticleBatch.Alignment.HORIZONTAL) {
                return new Basis(new class_243(1.0, 0.0, 0.0), new class_243(0.0, 0.0, 1.0), UP);
            }
            class_243 axis = forward.method_1027() < 1.0e-8 ? new class_243(0.0, 0.0, 1.0) : forward.method_1029();
            // Guard against the forward axis lying along world up, which would zero out `right`.
            class_243 reference = Math.abs(axis.field_1351) > 0.92 ? new class_243(1.0, 0.0, 0.0) : UP;
            class_243 right = axis.method_1036(reference).method_1029();
            class_243 up = right.method_1036(axis).method_1029();
            return new Basis(right, up, axis);
        }

        class_243 radial(double angle) {
            // Unit vector in the plane perpendicular to the axis; angle 0 points along right and
            // 90 degrees along up.
            return right.method_1021(Math.cos(angle)).method_1019(up.method_1021(Math.sin(angle)));
        }
    }
}
