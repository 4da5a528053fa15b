package dev.solbevan.mo_mana.staff;

import dev.solbevan.atlasvfx.trail.SweepFrame;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The liquefy sweep's geometry: a flat arc of {@code reach} and {@code halfAngle} in the frame
 * fixed at the cast, {@code thickness} deep along the frame's up axis. Pure — no entities or
 * world access.
 */
public record WaterSweep(SweepFrame frame, double reach, double halfAngle,
        boolean left, double thickness) {

    /** Default slab depth along the frame's up axis. */
    public static final double DEFAULT_THICKNESS = 1.0;

    /** Reach and half angle arrive per cast; only the slab depth stays here. */
    public static WaterSweep of(class_243 origin, float yaw, float pitch,
            double reach, double halfAngle, boolean left) {
        return new WaterSweep(SweepFrame.of(origin, yaw, pitch), reach, halfAngle, left,
                DEFAULT_THICKNESS);
    }

    /** Whether the box touches the sweep: within the slab, within reach, and within the arc
     *  widened by the angle the box's half width covers at its distance. */
    public boolean contains(class_238 box) {
        class_243 offset = box.method_1005().method_1020(frame.origin());
        class_243 up = frame.up();
        double halfX = box.method_17939() * 0.5;
        double halfY = box.method_17940() * 0.5;
        double halfZ = box.method_17941() * 0.5;
        // the box's half extent projected on the up axis
        double towardPlane = halfX * Math.abs(up.field_1352) + halfY * Math.abs(up.field_1351)
                + halfZ * Math.abs(up.field_1350);
        if (Math.abs(offset.method_1026(up)) - towardPlane > thickness) return false;
        double along = offset.method_1026(frame.forward());
        double across = offset.method_1026(frame.right());
        double gap = Math.sqrt(along * along + across * across);
        // Only horizontal extents count as the box's footprint radius in the sweep plane.
        double boxReach = Math.max(halfX, halfZ);
        if (gap - boxReach > reach) return false;
        // When the box covers the origin, the angle is undefined; this also keeps gap from being 0
        // in the asin below.
        if (gap <= boxReach) return true;   // origin inside the footprint
        // angular slack: the angle the box's half width covers at this distance
        double slack = Math.toDegrees(Math.asin(
                class_3532.method_15350((boxReach / gap), 0.0, 1.0)));
        return Math.abs(Math.toDegrees(Math.atan2(across, along))) <= halfAngle + slack;
    }

    /** Signed lateral angle of a world point relative to forward (right of forward =
     *  positive). */
    public double angleOf(class_243 point) {
        class_243 offset = point.method_1020(frame.origin());
        return Math.toDegrees(Math.atan2(offset.method_1026(frame.right()), offset.method_1026(frame.forward())));
    }

    /** Launch direction for a target: the tangent of the arc at its bearing clamped to the
     *  half angle, reversed for a left sweep. */
    public class_243 throwDirection(class_243 point) {
        // Clamping keeps targets outside the arc thrown along the nearest edge's tangent.
        double angle = Math.toRadians(class_3532.method_15350(angleOf(point), -halfAngle, halfAngle));
        class_243 tangent = frame.right().method_1021(Math.cos(angle))
                .method_1020(frame.forward().method_1021(Math.sin(angle)));
        // A near-zero tangent returns the zero vector, so the target gets only lift and no
        // sideways push.
        if (tangent.method_1027() < 1.0E-8) return class_243.field_1353;   // degenerate frame
        tangent = tangent.method_1029();
        return left ? tangent.method_22882() : tangent;
    }
}
