package dev.solbevan.atlasvfx.trail;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** A weapon-swing arc as one curved surface: edge positions sweep through an angle around the
 *  frame's forward direction, and each runs from the frame origin out to the full reach. */
public final class ArcSweep implements SweptSurface {
    /** Which plane the arc lies in. */
    public enum Plane {
        /** Swept around the frame's up axis: a sideways slice. */
        HORIZONTAL,
        /** Swept around the frame's right axis: an overhead chop. */
        VERTICAL
    }

    /** Supplies the frame each time the surface is prepared. */
    private final SweepFrameSource source;
    /** The last frame the source supplied; kept when the source returns {@code null}. */
    @Nullable
    private SweepFrame frame;

    /**
     * Full length of each edge line in blocks, never negative; zero makes prepare report nothing
     * to draw.
     */
    private final float reach;
    /**
     * Clamped to 0..180 degrees; at 180 the two ends meet and the arc is a full circle.
     */
    private final float halfAngle;
    private final boolean reversed;
    private final Plane plane;

    private final Vector3f normal = new Vector3f();

    public ArcSweep(SweepFrameSource source, float reach, float halfAngle, boolean reversed,
                    Plane plane) {
        this.source = source;
        this.reach = Math.max(0f, reach);
        // Clamped so the sweep can never wrap past a full turn.
        this.halfAngle = class_3532.method_15363(halfAngle, 0f, 180f);
        this.reversed = reversed;
        this.plane = plane;
    }

    @Override
    public boolean prepare(float tickDelta) {
        SweepFrame now = source.frame(tickDelta);
        // A missing frame keeps the previous one, so the arc does not blink out for a frame.
        if (now != null) this.frame = now;
        if (this.frame == null || this.reach <= 0f) return false;
        // A horizontal arc faces along up, a vertical one along right.
        var vec = this.plane == Plane.VERTICAL ? this.frame.right() : this.frame.up();
        this.normal.set((float) vec.field_1352, (float) vec.field_1351, (float) vec.field_1350)
                .normalize();
        return true;
    }

    @Override
    public void point(float s, float t, double[] out) {
        // Only valid after prepare returned true; before that the frame may be null.
        var frame = this.frame;
        var angle = Math.toRadians(this.angle(s));
        // The arc turns forward toward this axis, perpendicular to the normal chosen in prepare.
        var axis = this.plane == Plane.VERTICAL ? frame.up() : frame.right();
        var cos = Math.cos(angle);
        var sin = Math.sin(angle);
        // t runs from the origin out to the full reach.
        var dist = this.reach * class_3532.method_15363(t, 0f, 1f);
        // Each component is origin + (forward*cos + axis*sin) * dist; at s = 0.5 the angle is 0
        // and the point lies straight ahead.
        out[0] = frame.origin().field_1352
                + (frame.forward().field_1352 * cos + axis.field_1352 * sin) * dist;
        out[1] = frame.origin().field_1351
                + (frame.forward().field_1351 * cos + axis.field_1351 * sin) * dist;
        out[2] = frame.origin().field_1350
                + (frame.forward().field_1350 * cos + axis.field_1350 * sin) * dist;
    }

    /** The angle of edge position {@code s}, in degrees: from {@code -halfAngle} to
     *  {@code +halfAngle}, or the other way round when reversed. */
    public float angle(float s) {
        var start = this.reversed ? this.halfAngle : -this.halfAngle;
        // Example: halfAngle 60, not reversed, s = 0.25 gives -60 + 0.25*120 = -30 degrees.
        return class_3532.method_16439(class_3532.method_15363(s, 0f, 1f), start, -start);
    }

    @Override
    public Vector3f normal() {
        return this.normal;
    }

    @Override
    public float reach() {
        return this.reach;
    }

    @Override
    public boolean closed() {
        // Only a half-angle clamped to exactly 180 counts as closed.
        return this.halfAngle >= 180f;
    }

    @Override
    public boolean viewer() {
        return this.source.viewer();
    }

    /** Soft-limits a reach: unchanged up to {@code knee}, beyond it grows logarithmically with
     *  the given softness. */
    public static float softReach(float real, float knee, float softness) {
        if (real <= knee) return real;
        // Softness is floored at 0.001 so the division cannot reach zero.
        var k = Math.max(0.001f, softness);
        // Continuous at the knee with slope 1 there; e.g. knee 4, softness 2, real 8: 4 + 2*ln(3)
        // is about 6.2.
        return knee + k * (float) Math.log1p((real - knee) / k);
    }
}
