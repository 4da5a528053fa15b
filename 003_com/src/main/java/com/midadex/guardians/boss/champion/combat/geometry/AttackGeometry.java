package com.midadex.guardians.boss.champion.combat.geometry;

import com.midadex.guardians.boss.champion.ChampionEntity;

import dev.solbevan.atlasvfx.trail.SweepFrame;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Places an {@link AttackVolume} in the world and answers what it covers. A point of the volume is
 * named by {@code s}, the progress of the swing across the fan (0 = where it starts, 1 = where it
 * ends), and {@code t}, the distance out along the blade as a share of the reach. The sweep runs
 * from the left edge to the right edge, the other way round when the frame is mirrored, exactly as
 * atlasvfx's {@code ArcSweep} draws it, so the client's slash shows what the server hit.
 */
public final class AttackGeometry {
    /** Degrees of swing between two tested blade positions. */
    private static final float ANGLE_STEP = 6.0f;
    /** Blocks between two tested points along the blade. */
    private static final float RADIAL_STEP = 0.3f;

    /** One point of a volume and the velocity of the blade there. */
    public record Sample(class_243 position, class_243 velocity) {
    }

    private AttackGeometry() {
    }

    /**
     * The frame of a swing the champion makes now: the volume's origin at its height share above
     * the feet, facing along the body.
     */
    public static AttackFrame capture(AttackVolume volume, ChampionEntity entity, boolean mirrored, float rollOffset) {
        class_243 origin = entity.method_19538().method_1031(0.0, entity.method_17682() * volume.height(), 0.0);
        float scale = (float) entity.method_45325(class_5134.field_47761);
        return new AttackFrame(origin, entity.field_6283, 0.0f, rollOffset, mirrored, scale > 0 ? scale : 1.0f);
    }

    /**
     * The frame's axes as atlasvfx names them: {@code up} is the normal of the fan's plane and
     * {@code right} the direction the fan opens toward, both turned by the volume's roll.
     */
    public static SweepFrame sweepFrame(AttackVolume volume, AttackFrame frame) {
        SweepFrame base = SweepFrame.of(frame.origin(), frame.yaw(), frame.pitch());
        double roll = Math.toRadians(volume.roll() + frame.rollOffset());
        double cos = Math.cos(roll);
        double sin = Math.sin(roll);
        class_243 side = base.right().method_1021(cos).method_1019(base.up().method_1021(sin));
        class_243 normal = base.up().method_1021(cos).method_1020(base.right().method_1021(sin));
        return new SweepFrame(frame.origin(), base.forward(), normal, side);
    }

    /** The swing angle in degrees at progress {@code s}. */
    public static float angle(AttackVolume volume, AttackFrame frame, float s) {
        float start = frame.mirrored() ? volume.halfAngle() : -volume.halfAngle();
        return class_3532.method_16439(class_3532.method_15363(s, 0.0f, 1.0f), start, -start);
    }

    /** The point at progress {@code s} and blade share {@code t}. */
    public static class_243 point(AttackVolume volume, AttackFrame frame, float s, float t) {
        return point(sweepFrame(volume, frame), volume, frame, s, t);
    }

    private static class_243 point(SweepFrame axes, AttackVolume volume, AttackFrame frame, float s, float t) {
        double angle = Math.toRadians(angle(volume, frame, s));
        double distance = volume.reach() * frame.scale() * t;
        return axes.origin()
                .method_1019(axes.forward().method_1021(Math.cos(angle) * distance))
                .method_1019(axes.right().method_1021(Math.sin(angle) * distance));
    }

    /**
     * A box holding the whole volume, for a broad-phase entity search. With a {@code previous}
     * frame (the same swing one tick earlier) the box holds both placements.
     */
    public static class_238 bounds(AttackVolume volume, AttackFrame frame, @Nullable AttackFrame previous) {
        SweepFrame axes = sweepFrame(volume, frame);
        double[] min = {frame.origin().field_1352, frame.origin().field_1351, frame.origin().field_1350};
        double[] max = min.clone();
        int steps = Math.max(2, (int) Math.ceil(volume.halfAngle() * 2 / ANGLE_STEP));
        for (int i = 0; i <= steps; i++) {
            class_243 p = point(axes, volume, frame, i / (float) steps, 1.0f);
            double[] c = {p.field_1352, p.field_1351, p.field_1350};
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], c[a]);
                max[a] = Math.max(max[a], c[a]);
            }
        }
        // Half the thickness on every side, plus a margin for the chord between two samples.
        double pad = volume.thickness() * frame.scale() * 0.5 + 0.25;
        class_238 box = new class_238(min[0], min[1], min[2], max[0], max[1], max[2]).method_1014(pad);
        if (previous == null) {
            return box;
        }
        class_238 other = bounds(volume, previous, null);
        return new class_238(Math.min(box.field_1323, other.field_1323), Math.min(box.field_1322, other.field_1322),
                Math.min(box.field_1321, other.field_1321), Math.max(box.field_1320, other.field_1320),
                Math.max(box.field_1325, other.field_1325), Math.max(box.field_1324, other.field_1324));
    }

    /**
     * Whether the part of the swing between progress {@code from} and {@code to} touches the box.
     * The blade is tested every few degrees and every 0.3 blocks along its length against the box
     * grown by half the volume's thickness. With a {@code previous} frame its placement counts too.
     */
    public static boolean hits(AttackVolume volume, AttackFrame frame, float from, float to, class_238 box,
                               @Nullable AttackFrame previous) {
        SweepFrame axes = sweepFrame(volume, frame);
        class_238 grown = box.method_1014(volume.thickness() * frame.scale() * 0.5);
        int sweeps = Math.max(1, (int) Math.ceil(Math.abs(to - from) * volume.halfAngle() * 2 / ANGLE_STEP));
        int radial = Math.max(1, (int) Math.ceil(volume.reach() * frame.scale() / RADIAL_STEP));
        for (int i = 0; i <= sweeps; i++) {
            float s = class_3532.method_16439(i / (float) sweeps, from, to);
            for (int j = 0; j <= radial; j++) {
                if (grown.method_1006(point(axes, volume, frame, s, j / (float) radial))) {
                    return true;
                }
            }
        }
        return previous != null && hits(volume, previous, from, to, box, null);
    }

    /**
     * A random point on the outer part of the blade between {@code from} and {@code to}, moving
     * along the swing at {@code speed} plus up to {@code scatter} of random drift on each axis.
     */
    public static Sample sample(AttackVolume volume, AttackFrame frame, float from, float to, class_5819 random,
                                double speed, double scatter) {
        SweepFrame axes = sweepFrame(volume, frame);
        float s = class_3532.method_16439(random.method_43057(), from, to);
        float t = 0.55f + 0.45f * random.method_43057();
        class_243 position = point(axes, volume, frame, s, t);
        // The derivative of the point with respect to the angle, signed by the swing direction.
        double angle = Math.toRadians(angle(volume, frame, s));
        double direction = frame.mirrored() ? -1.0 : 1.0;
        class_243 tangent = axes.forward().method_1021(-Math.sin(angle) * direction)
                .method_1019(axes.right().method_1021(Math.cos(angle) * direction));
        class_243 velocity = tangent.method_1021(speed).method_1031(
                (random.method_43058() * 2 - 1) * scatter,
                (random.method_43058() * 2 - 1) * scatter,
                (random.method_43058() * 2 - 1) * scatter);
        return new Sample(position, velocity);
    }
}
