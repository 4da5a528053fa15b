package dev.solbevan.mo_mana.client.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The crack pattern and shard breakdown for one screen shatter at a fixed
 * size and seed. Pure geometry only -- no rendering, no state.
 *
 * <p>Construction is deterministic given {@code (seed, intensity, width, height)}.</p>
 */
public final class ShatterPattern {

    /** A 2D point in screen space. */
    public record Point(float x, float y) {

        /**
         * Linear interpolation: t = 0 gives this point, and t = 1 gives the other.
         */
        Point lerp(Point other, float t) {
            return new Point(this.x + (other.x - this.x) * t, this.y + (other.y - this.y) * t);
        }

        float distanceTo(Point other) {
            return (float) Math.hypot(other.x - this.x, other.y - this.y);
        }
    }

    /**
     * A line segment of the crack pattern. {@link #reach()} is the distance
     * of its start from the impact point, so the renderer can reveal cracks
     * in order.
     */
    public record Crack(Point from, Point to, float reach) {}

    /**
     * One fragment of glass: a polygon outline plus the trajectory it
     * flies along when the screen breaks.
     */
    public record Shard(
            List<Point> outline,
            /**Centre of the polygon. */
            Point centre,
            float dirX,
            float dirY,
            /**Distance travelled, in screen-diagonal multiples, at full fall. */
            float speed,
            /** Radians of spin at full fall; sign is the spin direction. */
            float spin) {}

    private final Point impact;
    private final float reach;
    private final List<Crack> cracks;
    private final List<Shard> shards;

    private ShatterPattern(Point impact, float reach, List<Crack> cracks, List<Shard> shards) {
        this.impact = impact;
        this.reach = reach;
        this.cracks = cracks;
        this.shards = shards;
    }

    public Point impact() {
        return impact;
    }

    /** Distance from the impact point to the furthest crack end, in pixels. */
    public float reach() {
        return reach;
    }

    public List<Crack> cracks() {
        return cracks;
    }

    public List<Shard> shards() {
        return shards;
    }

    /**
     * Builds a pattern for a screen of the given size. {@code intensity} in
     * {@code [0, 1]} scales how many spokes and rings the pattern has.
     */
    public static ShatterPattern of(long seed, float intensity, float width, float height) {
        // All randomness comes from this one generator in a fixed call order. Reordering or adding
        // any draw changes every pattern for existing seeds.
        Random random = new Random(seed);
        float clamped = Math.max(0.0F, Math.min(1.0F, intensity));

        // The impact lands within 15% of the screen centre on each axis.
        Point impact = new Point(
                width * (0.5F + (random.nextFloat() - 0.5F) * 0.3F),
                height * (0.5F + (random.nextFloat() - 0.5F) * 0.3F));
        float diagonal = (float) Math.hypot(width, height);
        // 5% past the diagonal means the outer ring lies off-screen from any impact point, so the
        // shards cover the whole screen.
        float radius = diagonal * 1.05F;

        // Spokes and rings grow with intensity.
        int spokes = 7 + Math.round(clamped * 6.0F);
        int rings = 3 + Math.round(clamped * 2.0F);

        // Grid of vertices: one row per spoke, one column per ring, with the
        // impact point as ring 0 of every spoke.
        Point[][] grid = new Point[spokes][rings + 1];
        float spokeAngle = (float) (Math.PI * 2.0 / spokes);
        for (int s = 0; s < spokes; s++) {
            // Jitter of up to ±35% of the spacing keeps neighbouring spokes from crossing at the
            // start.
            float angle = s * spokeAngle + (random.nextFloat() - 0.5F) * spokeAngle * 0.7F;
            grid[s][0] = impact;
            for (int ring = 1; ring <= rings; ring++) {
                // The spoke's angle drifts a little at each ring so spokes bend.
                angle += (random.nextFloat() - 0.5F) * 0.25F;
                // The outermost ring is pinned to the full radius, past the
                // screen corners.
                float t = (float) ring / rings;
                float ringRadius = ring == rings
                        ? radius
                        : radius * (float) Math.pow(t, 1.35) * (0.85F + random.nextFloat() * 0.3F);
                grid[s][ring] = new Point(
                        impact.x + (float) Math.cos(angle) * ringRadius,
                        impact.y + (float) Math.sin(angle) * ringRadius);
            }
        }

        // Mid-crack jags are generated once and shared by the crack lines and
        // the neighbouring shard outlines, so both follow the same points.
        Point[][] radialJag = new Point[spokes][rings];
        // Index 0 is left unused, because ring 0 is the impact point and has no arc.
        Point[][] arcJag = new Point[spokes][rings + 1];
        for (int s = 0; s < spokes; s++) {
            for (int ring = 0; ring < rings; ring++) {
                radialJag[s][ring] = jag(grid[s][ring], grid[s][ring + 1], random);
            }
            for (int ring = 1; ring <= rings; ring++) {
                arcJag[s][ring] = jag(grid[s][ring], grid[(s + 1) % spokes][ring], random);
            }
        }

        List<Crack> cracks = new ArrayList<>();
        for (int s = 0; s < spokes; s++) {
            for (int ring = 0; ring < rings; ring++) {
                addCrack(cracks, impact, grid[s][ring], radialJag[s][ring], grid[s][ring + 1]);
            }
            // The outermost arc gets no crack line because it lies off-screen; it still bounds the
            // outer shards.
            for (int ring = 1; ring < rings; ring++) {
                addCrack(cracks, impact, grid[s][ring], arcJag[s][ring], grid[(s + 1) % spokes][ring]);
            }
        }

        // Each shard is bounded by two neighbouring spokes and two rings; the
        // innermost shards meet at the impact point.
        List<Shard> shards = new ArrayList<>();
        for (int s = 0; s < spokes; s++) {
            int next = (s + 1) % spokes;

            for (int ring = 0; ring < rings; ring++) {
                List<Point> outline = new ArrayList<>();
                outline.add(grid[s][ring]);
                outline.add(radialJag[s][ring]);
                outline.add(grid[s][ring + 1]);
                outline.add(arcJag[s][ring + 1]);
                outline.add(grid[next][ring + 1]);
                outline.add(radialJag[next][ring]);
                // Ring 0 shards are triangles, since their inner edge collapses to the impact
                // point. Outer shards close along the inner arc, walked backwards to keep the
                // winding.
                if (ring > 0) {
                    outline.add(grid[next][ring]);
                    outline.add(arcJag[s][ring]);
                }

                shards.add(shard(outline, impact, random));
            }
        }

        float reach = 0.0F;
        for (Crack crack : cracks) {
            reach = Math.max(reach, Math.max(crack.from().distanceTo(impact), crack.to().distanceTo(impact)));
        }

        // The lists are copied so they cannot be changed, which lets render code hold them across
        // frames.
        return new ShatterPattern(impact, reach, List.copyOf(cracks), List.copyOf(shards));
    }

    /** Picks a point near the middle of a segment, pushed sideways so the crack bends. */
    private static Point jag(Point a, Point b, Random random) {
        Point mid = a.lerp(b, 0.4F + random.nextFloat() * 0.2F);
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        // The sideways push is up to ±12% of the segment length, perpendicular to it.
        float amount = (random.nextFloat() - 0.5F) * 0.24F;
        return new Point(mid.x - dy * amount, mid.y + dx * amount);
    }

    private static void addCrack(
            List<Crack> cracks,
            Point impact,
            Point from,
            Point jag,
            Point to) {
        // Each crack is split at its jag, and each half takes the distance of its own start, so
        // the second half appears after the first.
        cracks.add(new Crack(from, jag, from.distanceTo(impact)));
        cracks.add(new Crack(jag, to, jag.distanceTo(impact)));
    }

    private static Shard shard(List<Point> outline, Point impact, Random random) {
        float x = 0.0F;
        float y = 0.0F;
        for (Point p : outline) {
            x += p.x();
            y += p.y();
        }
        // This is the vertex average, not the area centroid. The fan triangulation stays valid
        // only while this point is inside the outline.
        Point centre = new Point(x / outline.size(), y / outline.size());

        // Each shard flies away from the impact point; a shard centred on it
        // falls straight down.
        float dx = centre.x() - impact.x();
        float dy = centre.y() - impact.y();
        float length = (float) Math.hypot(dx, dy);
        // A shard whose centre lies within 0.001 pixels of the impact has no direction, so it
        // falls straight down.
        if (length < 0.001F) {
            dx = 0.0F;
            dy = 1.0F;
        } else {
            dx /= length;
            dy /= length;
        }

        // Random speed and spin per shard.
        float speed = 0.25F + random.nextFloat() * 0.35F;
        float spin = (random.nextBoolean() ? 1.0F : -1.0F) * (0.4F + random.nextFloat() * 1.4F);

        return new Shard(List.copyOf(outline), centre, dx, dy, speed, spin);
    }
}
