package dev.solbevan.atlasvfx.trail;

import net.minecraft.class_243;

/** The frame a directed sweep works in: {@code origin}, the facing direction {@code forward},
 *  an {@code up} axis perpendicular to it, and {@code right} as their cross product. */
public record SweepFrame(class_243 origin, class_243 forward, class_243 up, class_243 right) {
    /** Builds the frame from an origin and a yaw and pitch in degrees. */
    public static SweepFrame of(class_243 origin, float yaw, float pitch) {
        // Forward comes from yaw and pitch; normalized so the frame axes are unit length.
        var forward = class_243.method_1030(pitch, yaw).method_1029();
        // Pitch plus 90 gives a direction perpendicular to forward; it is negated and normalized
        // to serve as up.
        var up = class_243.method_1030(pitch + 90f, yaw).method_22882().method_1029();
        // Right is forward crossed with up, completing the frame.
        return new SweepFrame(origin, forward, up, forward.method_1036(up));
    }
}
