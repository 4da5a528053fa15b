package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxLife;

import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** A flat ribbon reaching forward from the frame origin. It grows to full length over
 *  {@code extendTicks}, has a shaped outline and seeded notches along its edge. */
public final class LaneSweep implements SweptSurface {
    /** Ticks the ribbon takes to grow to its full length. */
    private final int extendTicks;
    /**
     * Copied from the life each tick; drives the growth in prepare.
     */
    private int age;
    /** Distance kept clear near the origin when the source is the viewer's own view. */
    private final float clearance;
    private final float reach;
    private final float halfWidth;
    /** Half-angle in degrees that limits the width near the origin; {@code 0} disables it. */
    private final float halfAngle;
    /** Notch depth of each band along the ribbon edge. */
    private final float[] barbDepths;
    @Nullable
    private SweepFrame frame;
    /**
     * Fraction 0..1 of full length reached, recomputed in prepare.
     */
    private float extension;
    /**
     * Fraction of the ribbon skipped at the origin, 0..0.999.
     */
    private float root;
    private final Vector3f normal = new Vector3f(0f, 1f, 0f);

    public LaneSweep(SweepFrameSource source, float reach, float halfWidth, float halfAngle,
                     int extendTicks, int barbs, float barbDepth, float clearance, long seed) {
        this.source = source;
        this.reach = Math.max(0f, reach);
        this.halfWidth = Math.max(0f, halfWidth);
        // Capped at 89 degrees so the tangent used for width stays finite.
        this.halfAngle = class_3532.method_15363(halfAngle, 0f, 89f);
        this.extendTicks = Math.max(1, extendTicks);
        this.clearance = Math.max(0f, clearance);
        // Capped at 0.85 so even the deepest notch keeps some width.
        var depth = class_3532.method_15363(barbDepth, 0f, 0.85f);
        // Same seed gives the same notch pattern every time.
        var random = new Random(seed);
        this.barbDepths = new float[Math.max(0, barbs)];
        for (var i = 0; i < this.barbDepths.length; i++) {
            // Depths vary between half and full so the notches are uneven.
            this.barbDepths[i] = depth * (0.5f + 0.5f * random.nextFloat());
        }
    }

    private final SweepFrameSource source;

    @Override
    public void tick(FxLife life) {
        this.age = life.age();
    }

    @Override
    public boolean prepare(float tickDelta) {
        SweepFrame live = this.source.frame(tickDelta);
        if (live != null) this.frame = live;
        // Grows from the origin instead of appearing at full length.
        this.extension = class_3532.method_15363((this.age + tickDelta) / this.extendTicks,
                0f, 1f);
        if (this.frame == null || this.reach <= 0f) return false;
        if (this.extension <= 0.0001f) return false;
        // For the viewer's own source, the part within the clearance of the origin is skipped.
        var length = this.reach * this.extension;
        // Capped below 1 so point never maps the whole ribbon onto its tip; a root at the cap
        // makes prepare return false.
        this.root = this.source.viewer() && length > 0f
                ? Math.min(0.999f, this.clearance / length) : 0f;
        var up = this.frame.up();
        this.normal.set((float) up.field_1352, (float) up.field_1351, (float) up.field_1350)
                .normalize();
        return this.root < 0.999f;
    }

    /** Width profile along the ribbon: rises smoothly from 0.3 to full by {@code u = 0.55},
     *  then tapers linearly to zero at the end. */
    static float outline(float u) {
        // At u = 0.55 both branches give 1, so the profile is continuous there.
        if (u <= 0.55f) return 0.3f + 0.7f * FxCurve.SMOOTH.at(u / 0.55f);
        return class_3532.method_15363((1f - u) / 0.45f, 0f, 1f);
    }

    /** Edge notch factor at {@code u}: within each band it ramps up from {@code 1 - depth} to
     *  full, then slopes back down across the rest of the band. */
    float barb(float u) {
        var count = this.barbDepths.length;
        if (count == 0) return 1f;
        // u is held below 1 so band never indexes past the last entry.
        var wave = class_3532.method_15363(u, 0f, 0.9999f) * count;
        var band = (int) wave;
        var across = wave - band;
        var depth = this.barbDepths[band];
        // First 15 percent of a band rises from 1 - depth back to 1; the rest falls to 1 - depth
        // at the band's end.
        if (across < 0.15f) return lerp(across / 0.15f, 1f - depth, 1f);
        return 1f - depth * (across - 0.15f) / 0.85f;
    }

    @Override
    public void point(float s, float t, double[] out) {
        var frame = this.frame;
        // s maps from the cleared root to the end of the ribbon.
        var u = lerp(class_3532.method_15363(s, 0f, 1f), this.root, 1f);
        var dist = this.reach * this.extension * u;
        double w = this.halfWidth;
        // Near the origin the width is held inside a wedge of halfAngle, so the ribbon starts as a
        // point.
        if (this.halfAngle > 0f) w = Math.min(w, dist * Math.tan(Math.toRadians(this.halfAngle)));
        w *= outline(u) * barb(u);
        // t = 0 and 1 are the two edges, 0.5 the centre line.
        var lateral = (class_3532.method_15363(t, 0f, 1f) * 2.0 - 1.0) * w;
        var o = frame.origin();
        var f = frame.forward();
        var r = frame.right();
        out[0] = o.field_1352 + f.field_1352 * dist + r.field_1352 * lateral;
        out[1] = o.field_1351 + f.field_1351 * dist + r.field_1351 * lateral;
        out[2] = o.field_1350 + f.field_1350 * dist + r.field_1350 * lateral;
    }

    @Override
    public Vector3f normal() {
        return this.normal;
    }

    @Override
    public float reach() {
        return this.reach * this.extension;
    }

    @Override
    public boolean closed() {
        return false;
    }

    @Override
    public boolean viewer() {
        return false;
    }

    private static float lerp(float t, float from, float to) {
        return from + (to - from) * t;
    }
}
