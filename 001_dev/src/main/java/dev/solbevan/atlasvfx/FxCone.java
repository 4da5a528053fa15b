package dev.solbevan.atlasvfx;

import java.util.Random;

import net.minecraft.class_3532;

import org.joml.Vector3f;

// Picks the direction a spray mote launches with. Stateless — callers pass their own Random
// so a seeded RNG keeps a particle's spray deterministic.
public final class FxCone {
    private FxCone() {
    }

    // A random direction on the unit sphere within `halfAngleDegrees` of `axis`
    public static Vector3f sample(Vector3f axis, float halfAngleDegrees, Random random) {
        Vector3f w = new Vector3f(axis);
        // A zero axis falls back to straight up, so normalize never divides by zero.
        if (w.lengthSquared() < 1.0e-8f) {
            w.set(0.0f, 1.0f, 0.0f);
        }
        w.normalize();

        // A frame (u, v, w) so rotational symmetry around `w` is exact whatever the axis is
        Vector3f helper = Math.abs(w.y) < 0.9f ? new Vector3f(0.0f, 1.0f, 0.0f) : new Vector3f(1.0f, 0.0f, 0.0f);
        Vector3f u = new Vector3f(helper).cross(w).normalize();
        Vector3f v = new Vector3f(w).cross(u);

        // Uniform over the cap: z = cos(θ) is uniform between cos(maxAngle) and 1.
        float cosLimit = (float) Math.cos(Math.toRadians(class_3532.method_15363(halfAngleDegrees, 0.0f, 180.0f)));
        // Lerping z uniformly is what keeps area uniform on the cap; lerping the angle would bunch
        // samples at the axis.
        float z = class_3532.method_16439(random.nextFloat(), cosLimit, 1.0f);
        // max(0, …) guards against a tiny negative from rounding when z is about ±1.
        float h = (float) Math.sqrt(Math.max(0.0f, 1.0f - z * z));
        float a = random.nextFloat() * (float) (Math.PI * 2.0);

        float du = h * class_3532.method_15362(a);
        float dv = h * class_3532.method_15374(a);
        return new Vector3f(
                w.x * z + u.x * du + v.x * dv,
                w.y * z + u.y * du + v.y * dv,
                w.z * z + u.z * du + v.z * dv
        ).normalize();
    }

    // The launch speed for a mote to cover `reach` under its motion's drag
    public static double launchSpeed(Motion motion, float reach) {
        // Geometric-series reasoning: speed v with per-tick keep factor d travels v / (1 - d), so
        // v = reach·(1 - d). A negative reach gives 0.
        return Math.max(0.0f, reach) * (1.0 - Mote.drag(motion));
    }
}
