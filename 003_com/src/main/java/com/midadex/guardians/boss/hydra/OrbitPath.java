package com.midadex.guardians.boss.hydra;

import net.minecraft.class_243;
import net.minecraft.class_2487;

/**
 * A circular path around a fixed centre, with optional radius drift, vertical climb
 * and vertical bob. The path is stateless and can be serialised
 * (see {@link #toNbt}/{@link #fromNbt}).
 *
 * Coordinates: the circle lies in a horizontal plane at {@code baseY}.
 */
public record OrbitPath(
    class_243 centre,
    /** Starting radius in blocks. */
    double radius,
    /** Blocks/tick the radius changes by (negative = the spiral drifts inward). */
    double radiusPerTick,
    /** Radians/tick around centre (sign = direction). */
    double angularSpeed,
    /** Angle at tick 0. */
    double startAngle,
    /** Y the path sits on at tick 0. */
    double baseY,
    /** Blocks/tick vertical travel; 0 = coplanar ring, non-zero = helix/corkscrew. */
    double climbPerTick,
    /** Vertical sine bob amplitude in blocks (0 = flat). */
    double bobAmplitude,
    /** Ticks per vertical bob cycle. */
    double bobPeriod
) {

    /**
     * A loop anchored at the launch point: the circle passes *through* {@code from}
     * and the path starts exactly there, travelling tangentially.
     *
     * @param from  launch point (lies on the loop).
     * @param forward launch heading; the centre lies to the side of it at {@code radius}.
     * @param radius initial loop radius.
     * @param clockwise loop orientation.
     * @param loopTicks ticks per lap (e.g. one second = 20 ticks).
     */
    public static OrbitPath loopFrom(class_243 from, class_243 forward, double radius, boolean clockwise, int loopTicks) {
        // Flattened and normalised, so a pitched heading still gives a level loop.
        class_243 flat = horizontal(forward);
        // Example: forward +Z gives side +X when clockwise and -X otherwise. side has unit length,
        // so the centre is exactly radius away from from.
        class_243 side = clockwise
            ? new class_243(flat.field_1350, 0.0, -flat.field_1352)
            : new class_243(-flat.field_1350, 0.0, flat.field_1352);
        class_243 centre = from.method_1019(side.method_1021(radius));
        // Uses the same convention as positionAt (cos on x, sin on z), so positionAt(0) returns
        // from itself.
        double startAngle = Math.atan2(from.field_1350 - centre.field_1350, from.field_1352 - centre.field_1352);
        // loopTicks must be positive. Example: 20 ticks gives about 0.314 radians per tick.
        double angularSpeed = (clockwise ? -1 : 1) * Math.PI * 2.0 / loopTicks;
        return new OrbitPath(centre, radius, 0.0, angularSpeed, startAngle, from.field_1351, 0.0, 0.35, 26.0);
    }

    /**
     * A loop around {@code centre} that starts at {@code from}, with a radius of at least
     * two blocks.
     */
    public static OrbitPath aroundPoint(class_243 centre, class_243 from, boolean clockwise, int loopTicks) {
        double dx = from.field_1352 - centre.field_1352;
        double dz = from.field_1350 - centre.field_1350;
        // The radius is floored at 2. A from point closer than that starts on the 2-block circle
        // at its own bearing, not at from.
        double radius = Math.max(2.0, Math.sqrt(dx * dx + dz * dz));
        double startAngle = Math.atan2(dz, dx);
        double angularSpeed = (clockwise ? -1 : 1) * Math.PI * 2.0 / loopTicks;
        return new OrbitPath(centre, radius, 0.0, angularSpeed, startAngle, from.field_1351, 0.0, 0.35, 26.0);
    }

    /** Returns a copy whose radius drifts inward/outward each tick (spiral). */
    public OrbitPath withInwardDrift(double blocksPerTick) {
        // The sign is flipped, so positive blocksPerTick shrinks the radius.
        return new OrbitPath(centre, radius, -blocksPerTick, angularSpeed, startAngle, baseY,
            climbPerTick, bobAmplitude, bobPeriod);
    }

    /** Returns a copy that climbs vertically each tick (helix). */
    public OrbitPath withClimb(double blocksPerTick) {
        return new OrbitPath(centre, radius, radiusPerTick, angularSpeed, startAngle, baseY,
            blocksPerTick, bobAmplitude, bobPeriod);
    }

    /** Position on the orbit at {@code ticks} elapsed since launch. */
    public class_243 positionAt(double ticks) {
        double angle = startAngle + angularSpeed * ticks;
        // The radius never drops below 0.5, so an inward spiral ends up circling rather than
        // crossing the centre. Example: radius 3 with drift -0.1 reaches 0.5 at tick 25.
        double r = Math.max(0.5, radius + radiusPerTick * ticks);
        // A bobPeriod of 0 or less turns the bob off instead of dividing by it.
        double bob = bobPeriod > 0.0 ? Math.sin(ticks / bobPeriod * Math.PI * 2.0) * bobAmplitude : 0.0;
        return new class_243(centre.field_1352 + Math.cos(angle) * r, baseY + climbPerTick * ticks + bob,
            centre.field_1350 + Math.sin(angle) * r);
    }

    /** Unit travel direction (tangent of the curve) at {@code ticks}. */
    public class_243 headingAt(double ticks) {
        class_243 here = positionAt(ticks);
        class_243 next = positionAt(ticks + 1.0);
        class_243 delta = next.method_1020(here);
        // Falls back to +Z when the path barely moves over one tick, so callers always get a unit
        // vector.
        return delta.method_1027() < 1.0E-8 ? new class_243(0.0, 0.0, 1.0) : delta.method_1029();
    }

    /** Ticks for one full revolution; 200 when the path doesn't turn. */
    public int loopTicks() {
        // Rounded up. Example: 0.3 radians per tick gives 2π / 0.3 ≈ 20.9, so 21 ticks.
        return angularSpeed == 0.0 ? 200 : (int) Math.ceil(Math.PI * 2.0 / Math.abs(angularSpeed));
    }

    private static class_243 horizontal(class_243 v) {
        class_243 flat = new class_243(v.field_1352, 0.0, v.field_1350);
        // A vertical or zero heading has no horizontal direction, so +Z is used.
        return flat.method_1027() < 1.0E-6 ? new class_243(0.0, 0.0, 1.0) : flat.method_1029();
    }

    /**
     * These keys are shared with fromNbt and must stay identical in both.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10549("cx", centre.field_1352);
        nbt.method_10549("cy", centre.field_1351);
        nbt.method_10549("cz", centre.field_1350);
        nbt.method_10549("r", radius);
        nbt.method_10549("rd", radiusPerTick);
        nbt.method_10549("w", angularSpeed);
        nbt.method_10549("a0", startAngle);
        nbt.method_10549("y0", baseY);
        nbt.method_10549("climb", climbPerTick);
        nbt.method_10549("bobA", bobAmplitude);
        nbt.method_10549("bobP", bobPeriod);
        return nbt;
    }

    public static OrbitPath fromNbt(class_2487 nbt) {
        return new OrbitPath(
            new class_243(nbt.method_10574("cx"), nbt.method_10574("cy"), nbt.method_10574("cz")),
            nbt.method_10574("r"), nbt.method_10574("rd"), nbt.method_10574("w"), nbt.method_10574("a0"),
            nbt.method_10574("y0"), nbt.method_10574("climb"), nbt.method_10574("bobA"), nbt.method_10574("bobP")
        );
    }
}
