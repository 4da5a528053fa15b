package dev.solbevan.mo_mana.client;

/**
 * The casting pose, computed in one place so everything that needs it reads the same values.
 *
 * <h3>The pose</h3>
 * The <b>off-arm</b> waves continuously (a sweep plus a vertical bob); the <b>main-arm</b> stays steady
 * with a constant pitch and a small yaw mirrored by handedness.
 */
public final class CastingArms {

    public record Angles(float pitch, float yaw, float roll) {
    }

    private CastingArms() {
    }

    /** How quickly the off-arm sways. */
    private static final float WAVE_RATE = 0.42F;

    /** Off-arm lift offset. */
    public static final float OFF_LIFT = 0.20F;

    public static final float OFF_FORWARD = 0.30F;
    public static final float OFF_SWEEP_DEGREES = 16F;

    /** Magnitude of the shoulder offset's twist; its sign follows the main hand. */
    public static final float TWIST = 0.6F;

    /** How far the slow bob lifts the off-arm. */
    private static final float OFF_BOB = 0.02F;

    /** The main arm's constant pitch, in radians. */
    private static final float MAIN_TILT_PITCH = -0.55F;

    /** Main-arm tilt, in degrees. */
    public static final float MAIN_TILT_DEGREES = 12.0F;

    /** Main-arm forward offset. */
    public static final float MAIN_FORWARD = 0.10F;

    /** Magnitude of the main arm's yaw; its sign follows the arm's side. */
    private static final float MAIN_SQUARE_YAW = 0.12F;

    /**
     * The off-hand's pose at a time along the wave: a pitch that bobs at twice the wave rate and a yaw
     * sweep at the wave rate.
     */
    public static Angles offArm(float time) {
        // The pitch bobs ±0.07 about -1.45 at twice the sweep frequency, giving two bobs per
        // sweep. One sweep takes 2π/0.42 ≈ 15 time units.
        float pitch = -1.45F + (float) Math.cos(time * WAVE_RATE * 2.0F) * 0.07F;
        // The yaw sweeps ±0.5 with the same phase as offSweepDegrees.
        float yaw = (float) Math.sin(time * WAVE_RATE) * 0.5F;
        return new Angles(pitch, yaw, 0.0F);
    }

    /** The shoulder offset's twist: +{@link #TWIST} for a right main hand, −{@link #TWIST} for a left one. */
    public static float twist(boolean mainIsRight) {
        return mainIsRight ? TWIST : -TWIST;
    }

    /** The shoulder tip's model X after twisting by {@code twist}. */
    public static float shoulderX(float restX, float twist) {
        // This is a rotation of the point (restX, 0) about Y. For example, restX 5 with twist 0.6
        // gives x ≈ 4.13 and z ≈ -2.82.
        return restX * (float) Math.cos(twist);
    }

    /** The shoulder tip's model Z after twisting by {@code twist}. Y is unchanged by the twist. */
    public static float shoulderZ(float restX, float twist) {
        return -restX * (float) Math.sin(twist);
    }

    /** The main arm's rotation: a constant pitch, and a yaw whose sign mirrors with the arm's side. */
    public static Angles mainArm(boolean rightArm) {
        // The right arm gets negative yaw and the left arm positive, so the pose mirrors between
        // sides.
        return new Angles(MAIN_TILT_PITCH, rightArm ? -MAIN_SQUARE_YAW : MAIN_SQUARE_YAW, 0.0F);
    }

    /** The off-arm's sweep, in degrees. */
    public static float offSweepDegrees(float time) {
        return (float) Math.sin(time * WAVE_RATE) * OFF_SWEEP_DEGREES;
    }

    /** The off-arm's vertical bob. */
    public static float offBob(float time) {
        // This is the same phase as the pitch bob in offArm, scaled by OFF_BOB.
        return (float) Math.cos(time * WAVE_RATE * 2.0F) * OFF_BOB;
    }
}
