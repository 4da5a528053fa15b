package dev.solbevan.mo_mana.staff;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The targeting test for an aimed staff move.
 *
 * <p>A box counts when its near side lies within {@code range} of the apex and
 * its centre lies within {@code halfAngle} of the axis. The cone is widened by
 * the box's own angular size, so large targets at the edge are still caught.
 */
public record AimedCone(class_243 apex, class_243 axis, double range, double halfAngle) {

    public AimedCone {
        // A zero-length axis cannot be normalized, so it falls back to +Z; any other axis is
        // stored as a unit vector, which the angle test relies on.
        axis = axis.method_1027() < 1.0E-8 ? new class_243(0.0, 0.0, 1.0) : axis.method_1029();
        range = Math.max(0.0, range);
        // Clamped to [0, 180]; at 180 every direction passes the angle test.
        halfAngle = class_3532.method_15350(halfAngle, 0.0, 180.0);
    }

    /**
     * Whether the box reaches inside the cone.
     */
    public boolean contains(class_238 box) {
        class_243 offset = box.method_1005().method_1020(apex);
        double distance = offset.method_1033();

        double extent = Math.max(
                box.method_17939(), Math.max(box.method_17940(), box.method_17941())
        ) * 0.5;

        // The near side is approximated by the centre distance minus half the largest edge, e.g.
        // centre 10 away with a 2-wide box reaches to 9.
        if (distance - extent > range) {
            return false;
        }
        // A box around the apex counts from every direction.
        if (distance <= extent) {
            return true;
        }
        double angle = Math.toDegrees(Math.acos(
                class_3532.method_15350(offset.method_1026(axis) / distance, -1.0, 1.0)
        ));
        // The box's half-size seen from the apex: extent 1 at distance 2 widens the cone by
        // asin(0.5) = 30 degrees.
        double widen = Math.toDegrees(Math.asin(class_3532.method_15350(extent / distance, 0.0, 1.0)));
        return angle <= halfAngle + widen;
    }

    /**
     * Effect strength for a box: full at the apex, {@code edge} at
     * {@code range}, linear in between.
     */
    public double strengthAt(class_238 box, double edge) {
        double distance = box.method_1005().method_1022(apex);
        // With zero range every box sits at the edge, so it gets edge strength.
        double fraction = range <= 0.0 ? 1.0 : class_3532.method_15350(distance / range, 0.0, 1.0);
        // Interpolates from 1.0 at the apex to edge at range; beyond range the fraction is clamped
        // to 1, so strength never drops below edge.
        return class_3532.method_16436(fraction, 1.0, class_3532.method_15350(edge, 0.0, 1.0));
    }

    /**
     * The unit vector from the apex to the point, falling back to the axis
     * for a point so close to the apex that a normalized vector is noise.
     */
    public class_243 throwDirection(class_243 point) {
        class_243 offset = point.method_1020(apex);
        if (offset.method_1027() < 1.0E-6) {
            return axis;
        }
        return offset.method_1029();
    }
}
