package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxAnchor;
import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxLife;

import java.util.function.Supplier;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** A trail surface built from anchor positions recorded every tick and interpolated with a
 *  Catmull-Rom spline.
 *
 *  {@link #point} builds a camera-facing tapered ribbon behind one anchor, {@link #blade} spans
 *  the surface between a hilt and a tip anchor, and {@link #facing} replaces the viewer position
 *  a point ribbon faces. */
public final class SampledSweep implements SweptSurface {
    /** Default distance between consecutive samples beyond which the trail restarts. */
    public static final double DEFAULT_JUMP = 6.0;

    /** The hilt anchor and, for a blade, the tip anchor. */
    private final FxAnchor first;
    @Nullable
    private final FxAnchor second;
    /** How many ticks of history the trail shows. */
    private final int maxAge;
    private final float width;
    private final FxCurve taper;
    /**
     * Squared so the jump test needs no square root.
     */
    private final double jumpSquared;
    /** Viewer position source used by point sweeps. */
    private final Supplier<class_243> eye;

    private final TrailBuffer hilt;
    /** Null for a point sweep. */
    @Nullable
    private final TrailBuffer tip;
    private boolean stopped;
    private int age;

    // Spline controls, rebuilt each frame from the recorded samples plus the live head.
    private int controls;
    private final double[] times;
    private final double[] hiltPoints;
    private final double[] tipPoints;
    private double headTime;
    private double tailTime;
    private double eyeX;
    private double eyeY;
    private double eyeZ;
    private float reach;
    private final Vector3f normal = new Vector3f(0f, 1f, 0f);

    // Scratch for spline evaluation, allocation-free per rung.
    private final double[] scratch = new double[3];
    private final double[] scratchTip = new double[3];
    private final double[] tangent = new double[3];

    private SampledSweep(FxAnchor first, @Nullable FxAnchor second, int maxAge, float width,
                         FxCurve taper, double jump, Supplier<class_243> eye) {
        this.first = first;
        this.second = second;
        this.maxAge = Math.max(1, maxAge);
        this.width = Math.max(0f, width);
        this.taper = taper;
        this.jumpSquared = jump * jump;
        this.eye = eye;
        // Four slots beyond maxAge keep enough history for the tail plus spline neighbours.
        var capacity = this.maxAge + 4;
        this.hilt = new TrailBuffer(capacity);
        this.tip = second != null ? new TrailBuffer(capacity) : null;
        // One extra slot for the live head control.
        this.times = new double[capacity + 1];
        this.hiltPoints = new double[(capacity + 1) * 3];
        this.tipPoints = second != null ? new double[(capacity + 1) * 3] : new double[0];
    }

    /** An orb's trail: fades out behind the moving anchor. */
    public static SampledSweep point(FxAnchor anchor, float width, FxCurve taper, int maxAge) {
        return new SampledSweep(anchor, null, maxAge, width, taper, DEFAULT_JUMP,
                SampledSweep::cameraPosition);
    }

    /** A weapon's swing: hangs from the hilt to the blade tip. */
    public static SampledSweep blade(FxAnchor hilt, FxAnchor tip, int maxAge) {
        return new SampledSweep(hilt, tip, maxAge, 0f, FxCurve.ONE, DEFAULT_JUMP,
                SampledSweep::cameraPosition);
    }

    /** A copy that restarts the trail when consecutive samples are more than {@code blocks}
     *  apart. */
    public SampledSweep withJump(double blocks) {
        return new SampledSweep(this.first, this.second, this.maxAge, this.width, this.taper,
                blocks, this.eye);
    }

    /** A copy that faces the given viewer position instead of the camera. */
    public SampledSweep facing(Supplier<class_243> viewer) {
        return new SampledSweep(this.first, this.second, this.maxAge, this.width, this.taper,
                Math.sqrt(this.jumpSquared), viewer);
    }

    @Override
    public void tick(FxLife life) {
        this.age = life.age();
        if (this.stopped) return;
        // Recording stops for good once the life is released, an anchor is no longer held, or
        // an anchor has no position.
        var released = life.released() || !this.first.held()
                || this.second != null && !this.second.held();
        // Position is read at tickDelta 1, the end of this tick, matching birth = age + 1.
        var hiltSample = released ? null : this.first.position(1f);
        var tipSample = released || this.second == null ? null
                : this.second.position(1f);
        if (hiltSample == null || this.second != null && tipSample == null) {
            // Once stopped, tick never records again, even if the anchor returns.
            this.stopped = true; // the tail keeps fading, nothing grows
            return;
        }
        // Only the hilt distance is tested; the tip buffer is cleared with it so both stay
        // index-aligned.
        if (!this.hilt.isEmpty()
                && this.hilt.newestDistanceSquared(hiltSample.field_1352, hiltSample.field_1351,
                        hiltSample.field_1350) > this.jumpSquared) {
            // Too far from the last sample: start a new trail instead of bridging the gap.
            this.hilt.clear();
            if (this.tip != null) this.tip.clear();
        }
        var birth = this.age + 1L;
        this.hilt.push(hiltSample.field_1352, hiltSample.field_1351, hiltSample.field_1350, birth);
        if (this.tip != null) {
            this.tip.push(tipSample.field_1352, tipSample.field_1351, tipSample.field_1350, birth);
        }
    }

    @Override
    public boolean finished(FxLife life) {
        return this.stopped
                && (this.hilt.isEmpty() || life.age() - this.maxAge >= this.hilt.newestTime());
    }

    public boolean stopped() {
        return this.stopped;
    }

    @Override
    public boolean prepare(float tickDelta) {
        double now = this.age + tickDelta;
        this.controls = 0;
        class_243 liveHilt = null;
        class_243 liveTip = null;
        if (!this.stopped) {
            liveHilt = this.first.position(tickDelta);
            liveTip = this.second != null ? this.second.position(tickDelta) : null;
            if (liveHilt == null || this.second != null && liveTip == null) {
                // Clearing the hilt alone is enough: later code treats a null hilt as no live
                // head.
                liveHilt = null; // no live head: use the recorded history only
            }
        }
        // With a live head, recorded samples at or after its time are skipped.
        this.headTime = liveHilt != null ? now
                : this.hilt.isEmpty() ? now : this.hilt.newestTime();
        for (var i = 0; i < this.hilt.size()
                && (liveHilt == null || this.hilt.time(i) < this.headTime); i++) {
            this.put(this.controls++, this.hilt.time(i), this.hilt.x(i), this.hilt.y(i),
                    this.hilt.z(i), this.tip != null ? this.tip.x(i) : 0.0,
                    this.tip != null ? this.tip.y(i) : 0.0,
                    this.tip != null ? this.tip.z(i) : 0.0);
        }
        if (liveHilt != null) {
            this.put(this.controls++, this.headTime, liveHilt.field_1352, liveHilt.field_1351,
                    liveHilt.field_1350, liveTip != null ? liveTip.field_1352 : 0.0,
                    liveTip != null ? liveTip.field_1351 : 0.0,
                    liveTip != null ? liveTip.field_1350 : 0.0);
        }
        // A spline segment needs at least two controls.
        if (this.controls < 2) return false; // nothing to span yet
        // The tail starts maxAge ticks back, but never before the oldest control.
        this.tailTime = Math.max(this.times[0], now - this.maxAge);
        // A near-zero span would divide by almost nothing in point.
        if (this.headTime - this.tailTime < 0.001) return false;
        var last = (this.controls - 1) * 3;
        var prev = (this.controls - 2) * 3;
        if (this.tip != null) {
            // Blade: reach is the newest hilt-to-tip distance, the normal is the blade crossed
            // with its latest motion.
            var ax = this.tipPoints[last] - this.hiltPoints[last];
            var ay = this.tipPoints[last + 1] - this.hiltPoints[last + 1];
            var az = this.tipPoints[last + 2] - this.hiltPoints[last + 2];
            this.reach = (float) Math.sqrt(ax * ax + ay * ay + az * az);
            var spine = new Vector3f((float) ax, (float) ay, (float) az);
            // Motion is the sum of hilt and tip steps over the last segment.
            var moving = new Vector3f((float) (this.hiltPoints[last] - this.hiltPoints[prev]
                    + this.tipPoints[last] - this.tipPoints[prev]),
                    (float) (this.hiltPoints[last + 1] - this.hiltPoints[prev + 1]
                            + this.tipPoints[last + 1] - this.tipPoints[prev + 1]),
                    (float) (this.hiltPoints[last + 2] - this.hiltPoints[prev + 2]
                            + this.tipPoints[last + 2] - this.tipPoints[prev + 2]));
            spine.cross(moving);
            // Below the threshold the blade is parallel to its motion or still, and the previous
            // normal is kept.
            if (spine.lengthSquared() > 1.0e-10f) this.normal.set(spine.normalize());
        } else {
            // Point sweep: faces the viewer position read for this frame.
            var camera = this.eye.get();
            this.eyeX = camera.field_1352;
            this.eyeY = camera.field_1351;
            this.eyeZ = camera.field_1350;
            this.reach = this.width;
            var toEye = new Vector3f(
                    (float) (this.eyeX - this.hiltPoints[last]),
                    (float) (this.eyeY - this.hiltPoints[last + 1]),
                    (float) (this.eyeZ - this.hiltPoints[last + 2]));
            // With the eye on the head, the previous normal is kept.
            if (toEye.lengthSquared() > 1.0e-10f) this.normal.set(toEye.normalize());
        }
        return true;
    }

    @Override
    public void point(float s, float t, double[] out) {
        // Parametrize by time, not sample index: irregular gaps stretch without kinks.
        var when = this.tailTime + (this.headTime - this.tailTime)
                * Math.max(0f, Math.min(1f, s));
        var segment = this.segmentAt(when);
        var span = this.times[segment + 1] - this.times[segment];
        // Duplicate control times give span 0, and u then falls back to the segment start.
        var u = span > 1.0e-9 ? (when - this.times[segment]) / span : 0.0;
        var across = Math.max(0f, Math.min(1f, t));
        if (this.tip != null) {
            this.curve(this.hiltPoints, segment, u, this.scratch);
            this.curve(this.tipPoints, segment, u, this.scratchTip);
            out[0] = this.scratch[0] + (this.scratchTip[0] - this.scratch[0]) * across;
            out[1] = this.scratch[1] + (this.scratchTip[1] - this.scratch[1]) * across;
            out[2] = this.scratch[2] + (this.scratchTip[2] - this.scratch[2]) * across;
            return;
        }
        // Point sweep: the width axis is the spline tangent crossed with the direction to the eye.
        this.curve(this.hiltPoints, segment, u, this.scratch);
        this.slope(this.hiltPoints, segment, u, this.tangent);
        var vx = this.eyeX - this.scratch[0];
        var vy = this.eyeY - this.scratch[1];
        var vz = this.eyeZ - this.scratch[2];
        var crossX = this.tangent[1] * vz - this.tangent[2] * vy;
        var crossY = this.tangent[2] * vx - this.tangent[0] * vz;
        var crossZ = this.tangent[0] * vy - this.tangent[1] * vx;
        var length = Math.sqrt(crossX * crossX + crossY * crossY + crossZ * crossZ);
        // Centred on the spline: across 0 and 1 give -half and +half of the tapered width.
        var offset = (across - 0.5) * this.width * this.taper.at(s);
        if (length < 1.0e-9) { // looking straight down the curve: fall back to world-vertical
            out[0] = this.scratch[0];
            // Vertical fallback keeps the ribbon from collapsing to a line.
            out[1] = this.scratch[1] + offset;
            out[2] = this.scratch[2];
            return;
        }
        out[0] = this.scratch[0] + crossX / length * offset;
        out[1] = this.scratch[1] + crossY / length * offset;
        out[2] = this.scratch[2] + crossZ / length * offset;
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
        return false; // a spline lane does not loop
    }

    @Override
    public boolean viewer() {
        return false;
    }

    private void put(int i, double when, double hx, double hy, double hz,
                     double tx, double ty, double tz) {
        this.times[i] = when;
        this.hiltPoints[i * 3] = hx;
        this.hiltPoints[i * 3 + 1] = hy;
        this.hiltPoints[i * 3 + 2] = hz;
        if (this.tip != null) {
            this.tipPoints[i * 3] = tx;
            this.tipPoints[i * 3 + 1] = ty;
            this.tipPoints[i * 3 + 2] = tz;
        }
    }

    /** The segment holding {@code when}, between controls i and i+1, at most
     *  {@code controls - 2}. */
    private int segmentAt(double when) {
        var i = 0;
        while (i < this.controls - 2 && this.times[i + 1] < when) i++;
        return i;
    }

    /** Catmull-Rom between controls i and i+1, missing neighbours extrapolated by mirroring. */
    private void curve(double[] points, int i, double u, double[] into) {
        var u2 = u * u;
        var u3 = u2 * u;
        for (var axis = 0; axis < 3; axis++) {
            var p1 = points[i * 3 + axis];
            var p2 = points[(i + 1) * 3 + axis];
            // Mirroring the end control gives a zero second difference there, so the curve does
            // not overshoot at the ends.
            var p0 = i > 0 ? points[(i - 1) * 3 + axis] : 2 * p1 - p2;
            var p3 = i + 2 < this.controls ? points[(i + 2) * 3 + axis] : 2 * p2 - p1;
            // u = 0 yields p1 and u = 1 yields p2, so segments join at the controls.
            into[axis] = 0.5 * (2 * p1 + (-p0 + p2) * u
                    + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u2 + (-p0 + 3 * p1 - 3 * p2 + p3) * u3);
        }
    }

    /** First derivative of {@link #curve}. */
    private void slope(double[] points, int i, double u, double[] into) {
        var u2 = u * u;
        for (var axis = 0; axis < 3; axis++) {
            var p1 = points[i * 3 + axis];
            var p2 = points[(i + 1) * 3 + axis];
            var p0 = i > 0 ? points[(i - 1) * 3 + axis] : 2 * p1 - p2;
            var p3 = i + 2 < this.controls ? points[(i + 2) * 3 + axis] : 2 * p2 - p1;
            // Direction only matters; point normalizes the cross product it feeds.
            into[axis] = 0.5 * (-p0 + p2 + 2 * (2 * p0 - 5 * p1 + 4 * p2 - p3) * u
                    + 3 * (-p0 + 3 * p1 - 3 * p2 + p3) * u2);
        }
    }

    private static class_243 cameraPosition() {
        return class_310.method_1551().field_1773.method_19418().method_19326();
    }
}
