package com.midadex.guardians.boss.hydra;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * Launch patterns for the Hydra's fangs. Each pattern yields a prebuilt
 * list of {@link Throw}s, one per head it launches from.
 */
public enum FangPattern {
    /** A single looping hook from the firing head; even heads turn one way, odd heads the other. */
    HOOK {
        @Override
        public List<Throw> build(Context ctx) {
            // Even head indices hook one way and odd ones the other, so heads 0, 2 and 4 all turn
            // the same way.
            boolean right = ctx.headIndex() % 2 == 0;
            OrbitPath path = OrbitPath.loopFrom(ctx.origin(), ctx.toTarget(),
                9.0, right, 120);
            // The lifetime is the same 120 that is passed to the path.
            return List.of(new Throw(ctx.headIndex(), path, 120));
        }
    },

    /** Both outer heads loop in at once, turning opposite ways. */
    TWIN {
        @Override
        public List<Throw> build(Context ctx) {
            List<Throw> out = new ArrayList<>(2);
            // Heads 0 and 3 are the outer heads. ctx.headIndex is ignored here, but both arcs
            // start from ctx.origin, the launch point of whichever head the context was built for.
            out.add(new Throw(0, OrbitPath.loopFrom(ctx.origin(), ctx.toTarget(),
                8.5, true, 130), 130));
            out.add(new Throw(3, OrbitPath.loopFrom(ctx.origin(), ctx.toTarget(),
                8.5, false, 130), 130));
            return out;
        }
    },

    /** A wide orbit around the arena centre that drifts inward and sinks. */
    WIDE {
        @Override
        public List<Throw> build(Context ctx) {
            OrbitPath path = OrbitPath.aroundPoint(ctx.arenaCentre(),
                    ctx.origin(), ctx.headIndex() % 2 == 0, 200)
                .withInwardDrift(0.035)
                .withClimb(-0.004);
            return List.of(new Throw(ctx.headIndex(), path, 200));
        }
    },

    /** Orbits the target's position (or the origin without a target), starting a short way past it. */
    ANCHOR {
        @Override
        public List<Throw> build(Context ctx) {
            class_243 anchor = ctx.targetPos() != null
                ? ctx.targetPos() : ctx.origin();
            // contextFor makes toTarget unit length, so the start sits 4.5 blocks past the anchor
            // along the line toward the target.
            class_243 start = anchor.method_1019(ctx.toTarget()
                .method_1021(4.5));
            OrbitPath path = OrbitPath.aroundPoint(anchor, start, true, 90);
            // The lifetime is 180 ticks, twice the 90 passed to the orbit.
            return List.of(new Throw(ctx.headIndex(), path, 180));
        }
    },

    /** Two heads curve in from opposing sides at once and meet near the target. */
    CROSSING {
        @Override
        public List<Throw> build(Context ctx) {
            class_243 forward = ctx.toTarget();
            // The two directions are 100 degrees apart. Head 1 turns one way from the left heading
            // and head 2 the other way from the right heading, so the arcs cross.
            class_243 left = rotate(forward, Math.toRadians(50));
            class_243 right = rotate(forward, Math.toRadians(-50));
            List<Throw> out = new ArrayList<>(2);
            out.add(new Throw(1, OrbitPath.loopFrom(ctx.origin(), left,
                7.5, true, 110), 110));
            out.add(new Throw(2, OrbitPath.loopFrom(ctx.origin(), right,
                7.5, false, 110), 110));
            return out;
        }
    };

    /** Everything a pattern needs to lay out its arcs. */
    public record Context(
        class_243 origin,
        class_243 toTarget,
        @Nullable class_243 targetPos,
        class_243 arenaCentre,
        int headIndex
    ) {
        @Nullable
        public class_243 targetPos() { return targetPos; }
    }

    /** One head launched along one arc. */
    public record Throw(int headIndex, OrbitPath path, int lifeTicks) {}

    /** Build this pattern's arc(s) for the given launch context. */
    public abstract List<Throw> build(Context ctx);

    /** Recovery ticks after this pattern is thrown. */
    public int recoveryTicks() {
        // A switch expression over an enum must cover every constant, so a new pattern will not
        // compile until it gets a case here and in cooldownTicks.
        return switch (this) {
            case TWIN, CROSSING -> 28;
            case WIDE -> 34;
            case HOOK, ANCHOR -> 20;
        };
    }

    /** The cooldown this pattern leaves behind. */
    public int cooldownTicks() {
        return switch (this) {
            case HOOK -> 90;
            case CROSSING -> 170;
            case TWIN -> 150;
            case WIDE -> 200;
            case ANCHOR -> 160;
        };
    }

    /** Rotates a vector about the vertical axis. */
    public static class_243 rotate(
            class_243 v, double radians) {
        // This rotates about the vertical axis, so y and the vector's length are kept. For
        // example, (0, 0, 1) rotated by 90 degrees gives (-1, 0, 0).
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new class_243(
            v.field_1352 * cos - v.field_1350 * sin, v.field_1351,
            v.field_1352 * sin + v.field_1350 * cos);
    }

    /** Convenience: the standard horizontal context from a hydra to its target. */
    public static Context contextFor(HydraEntity hydra, int headIndex) {
        class_1309 target = hydra.method_5968();
        class_243 origin = hydra.fangOrigin(headIndex);
        // Only the horizontal offset is used. With no target, the direction comes from the body
        // yaw at zero pitch.
        class_243 toTarget = target != null
            ? new class_243(
                target.method_23317() - hydra.method_23317(), 0, target.method_23321() - hydra.method_23321())
            : class_243.method_1030(0.0F, hydra.field_6283);
        // When the target stands almost straight above or below, the offset has no usable
        // direction, so unit +Z is used instead. The patterns scale this vector and expect it to
        // be unit length.
        if (toTarget.method_1027() < 1.0e-6) {
            toTarget = new class_243(0, 0, 1);
        } else {
            toTarget = toTarget.method_1029();
        }
        // targetPos is null when there is no target. ANCHOR then falls back to the origin.
        return new Context(origin, toTarget, target != null
            ? target.method_19538() : null, hydra.arenaCentre(), headIndex);
    }
}
