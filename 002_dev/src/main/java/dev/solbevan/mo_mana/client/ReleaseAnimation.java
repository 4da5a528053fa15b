package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.casting.ReleaseKind;

import org.jetbrains.annotations.Nullable;

/**
 * Pure poses for the release animation played when a spell is cast: the arms run through
 * per-kind keyframes starting from the wave pose, and the whole swing fades out over the
 * last part of the release.
 *
 * <p>Everything here is plain data plus the same math {@link CastingArms} uses.
 */
public final class ReleaseAnimation {
    /**
     * Length of the whole release in ticks; callers turn elapsed ticks into the 0..1 progress that
     * pose and hands take.
     */
    public static final float DURATION_TICKS = 10;
    /**
     * Progress at which the fade starts; pose and hands write their own 0.7 and 0.3, so changing
     * this constant alone changes neither.
     */
    private static final float FADE_FROM = 0.7f;

    private ReleaseAnimation() {
    }

    /**
     * Angles of the off arm and the main arm, plus the main-hand twist. {@code weight} is how
     * much of it applies on top of the live pose.
     */
    public record Pose(float offPitch, float offYaw, float offRoll,
                       float mainPitch, float mainYaw, float mainRoll,
                       float twist, float weight) {
    }

    /**
     * The wave pose in {@link Pose} form at full weight; the release keys start from it.
     */
    public static Pose waving(float waveTime, boolean mainIsRight) {
        // The off arm follows the wave clock while the main arm depends only on handedness, so the
        // release starts from wherever the wave is right now.
        CastingArms.Angles off = CastingArms.offArm(waveTime);
        CastingArms.Angles main = CastingArms.mainArm(mainIsRight);
        return new Pose(off.pitch(), off.yaw(), off.roll(),
                main.pitch(), main.yaw(), main.roll(),
                CastingArms.twist(mainIsRight), 1);
    }

    /** Keyframe times for the cast kinds (see {@link #pose}). */
    private static final float[] T_THROW = {0, 0.28f, 0.55f, 1};
    /**
     * The flourish reaches its first key sooner than the throw (0.20 against 0.28). Both arrays
     * need four ascending entries starting at 0 and ending at 1, because key takes exactly four
     * values.
     */
    private static final float[] T_FLOURISH = {0, 0.20f, 0.55f, 1};

    /**
     * One hand's offset (forward, up, side) and rotation in degrees.
     */
    public record Hand(float forward, float up, float side, float pitchDegrees, float yawDegrees, float rollDegrees) {
        /**
         * Scales offsets and angles alike, so a factor of 0 gives the neutral hand and 1 leaves it
         * unchanged.
         */
        public Hand scaled(float by) {
            return new Hand(forward * by, up * by, side * by, pitchDegrees * by, yawDegrees * by, rollDegrees * by);
        }
    }

    /**
     * Both hands of a release phase, sharing one {@code weight}.
     */
    public record Hands(Hand off, Hand main, float weight) {
    }

    /**
     * Hand offsets for a release phase, keyed on the same per-kind times as {@link #pose}.
     * Without a kind this is the plain wave stance at full weight.
     */
    public static Hands hands(@Nullable ReleaseKind kind, float progress, float waveTime) {
        // The base off hand bobs and sweeps with the wave clock; these same fields are the first
        // key of every release so the hands start without a jump.
        Hand waveOff = new Hand(CastingArms.OFF_FORWARD, CastingArms.OFF_LIFT + CastingArms.offBob(waveTime), 0, 0,
                CastingArms.offSweepDegrees(waveTime), 0);
        Hand waveMain = new Hand(CastingArms.MAIN_FORWARD, 0, 0, -CastingArms.MAIN_TILT_DEGREES, 0, 0);
        if (kind == null) {
            return new Hands(waveOff, waveMain, 1);
        }
        // Clamping means progress past 1 holds the final keys at zero weight instead of
        // extrapolating.
        float p = clamp01(progress);
        // Weight stays 1 up to p = 0.7, then eases to 0 by p = 1. For example, p = 0.85 gives
        // smooth(0.5) = 0.5, so the weight is 0.5.
        float weight = p < 0.7f ? 1 : 1 - smooth((p - 0.7f) / 0.3f);
        return switch (kind) {
            case THROW -> new Hands(
                    new Hand(
                            key(p, T_THROW, waveOff.forward(), waveOff.forward() - 0.18f,
                                    waveOff.forward() + 0.35f, waveOff.forward()),
                            key(p, T_THROW, waveOff.up(), waveOff.up() + 0.05f, waveOff.up() + 0.10f, waveOff.up()),
                            key(p, T_THROW, 0, 0.12f, -0.05f, 0),
                            key(p, T_THROW, 0, 0, 8, 0),
                            key(p, T_THROW, waveOff.yawDegrees(), 22, -14, 0), 0),
                    new Hand(
                            key(p, T_THROW, waveMain.forward(), waveMain.forward(),
                                    waveMain.forward() + 0.06f, waveMain.forward()),
                            0, 0, waveMain.pitchDegrees(), 0, 0),
                    weight);
            // The throw keys only the main hand's forward offset, but the flourish also moves the
            // main hand up, sideways and in pitch and roll. Both end at the plain wave values or
            // 0, and by then the weight has reached 0.
            case FLOURISH -> new Hands(
                    new Hand(
                            key(p, T_FLOURISH, waveOff.forward(), waveOff.forward() - 0.05f,
                                    waveOff.forward() - 0.15f, waveOff.forward()),
                            key(p, T_FLOURISH, waveOff.up(), waveOff.up() + 0.25f, -0.35f, 0),
                            key(p, T_FLOURISH, 0, 0, 0.30f, 0),
                            0,
                            key(p, T_FLOURISH, waveOff.yawDegrees(), 0, 10, 0),
                            key(p, T_FLOURISH, 0, 0, 25, 0)),
                    new Hand(
                            key(p, T_FLOURISH, waveMain.forward(), waveMain.forward(),
                                    waveMain.forward() - 0.1f, waveMain.forward()),
                            key(p, T_FLOURISH, 0, 0.2f, -0.35f, 0),
                            key(p, T_FLOURISH, 0, 0, 0.3f, 0),
                            key(p, T_FLOURISH, waveMain.pitchDegrees(), -20, 0, 0),
                            0,
                            key(p, T_FLOURISH, 0, 0, 25, 0)),
                    weight);
        };
    }

    /**
     * The arm pose at {@code progress}: a smoothstep from the wave pose through the kind's
     * keyframes, faded out over the last 30% of the release.
     */
    public static Pose pose(ReleaseKind kind, float progress, float waveTime, boolean mainIsRight) {
        // progress is clamped here and again inside key, so values outside 0..1 are safe.
        float p = clamp01(progress);
        Pose start = waving(waveTime, mainIsRight);
        // Fade the swing out over the last 30% of the release.
        float weight = p < 0.7f ? 1 : 1 - smooth((p - 0.7f) / 0.3f);
        // These sign factors mirror the outward swing for left-handed players, so the same keys
        // work for either hand.
        float offOutYaw = mainIsRight ? -1 : 1; // swing outward relative to the shoulder
        float offOutRoll = offOutYaw;
        // For the flourish the main arm rolls opposite to the off arm, so the two arms open away
        // from each other.
        float mainOutRoll = -offOutRoll; // the main arm's own roll side is opposite
        float twist = start.twist();
        return switch (kind) {
            // Every key starts at the wave angles, so the release begins without a snap.
            case THROW -> new Pose(
                    key(p, T_THROW, start.offPitch(), -1.15f, -1.7f, -1.45f),
                    key(p, T_THROW, start.offYaw(), offOutYaw * 0.85f, -offOutYaw * 0.3f, 0),
                    key(p, T_THROW, start.offRoll(), 0, 0, 0),
                    key(p, T_THROW, start.mainPitch(), start.mainPitch(), -0.8f, start.mainPitch()),
                    start.mainYaw(), start.mainRoll(),
                    key(p, T_THROW, twist, twist * 1.2f, -twist * 0.35f, 0), weight);
            // The flourish pitches both arms sharply upward at its first key. mainYaw stays at the
            // wave value for the whole release.
            case FLOURISH -> new Pose(
                    key(p, T_FLOURISH, start.offPitch(), -2.1f, -0.15f, -0.1f),
                    key(p, T_FLOURISH, start.offYaw(), 0, offOutYaw * 0.35f, 0),
                    key(p, T_FLOURISH, start.offRoll(), 0, offOutRoll * 1.0f, 0),
                    key(p, T_FLOURISH, start.mainPitch(), -1.6f, -0.1f, -0.1f),
                    start.mainYaw(),
                    key(p, T_FLOURISH, start.mainRoll(), 0, mainOutRoll * 1.0f, 0),
                    key(p, T_FLOURISH, twist, twist * 1.1f, 0, 0), weight);
        };
    }

    /**
     * Piecewise smoothstep: {@code v0} before/at {@code t[0]}, ramping through to {@code v3}
     * at/after {@code t[3]} (the keyframe arrays and the value bundle share indices).
     */
    private static float key(float p, float[] times, float v0, float v1, float v2, float v3) {
        // v[i] lines up with times[i]; more than four times would read past the end of v.
        float[] v = {v0, v1, v2, v3};
        for (int i = 1; i < times.length; i++) {
            // The first segment whose end time reaches p is used, so p = 0 falls in segment 1 with
            // t = 0 and returns v0.
            if (p <= times[i]) {
                // Equal neighbouring times would divide by zero here; the shown arrays are
                // strictly increasing.
                float t = (p - times[i - 1]) / (times[i] - times[i - 1]);
                return v[i - 1] + (v[i] - v[i - 1]) * smooth(t);
            }
        }
        // This is reached only when p is above the last time, and with the shown arrays that only
        // happens if p > 1.
        return v3;
    }

    /** Ease-in-out for the timing curve. */
    private static float smooth(float t) {
        // Clamping keeps the cubic inside 0..1; outside that range it would overshoot.
        float x = clamp01(t);
        return x * x * (3 - 2 * x);
    }

    private static float clamp01(float value) {
        return Math.max(0, Math.min(1, value));
    }
}
