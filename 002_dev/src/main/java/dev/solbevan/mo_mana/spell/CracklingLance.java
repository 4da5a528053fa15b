package dev.solbevan.mo_mana.spell;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_243;

/**
 * The crackling lance's lightning: a straight main bolt along the facing with crooked side
 * branches. The layout comes from a seed alone, so the server (who is hit) and the client (what
 * is drawn) agree. All points are relative to the lance's origin.
 */
public final class CracklingLance {
    /** How close to the main bolt a body must be for the full hit. */
    private static final double MAIN_REACH = 1.25;
    /** How close to a branch a body must be to be caught by it. */
    private static final double BRANCH_REACH = 1.0;

    /** A side branch; generation 1 forks off the main bolt, generation 2 off a branch. */
    public record Branch(class_243 start, class_243 end, int generation) {
        double length() {
            return end.method_1020(start).method_1033();
        }
    }

    private CracklingLance() {
    }

    /** Two branches plus one per point of power (at most six), each with an even chance of a fork. */
    public static List<Branch> branches(class_243 facing, double length, int seed, double power) {
        Random random = new Random(seed);
        class_243 axis = facing.method_1029();
        class_243 side = axis.method_1036(Math.abs(axis.field_1351) > 0.95 ? new class_243(1, 0, 0) : new class_243(0, 1, 0))
                .method_1029();
        class_243 up = axis.method_1036(side).method_1029();
        int count = 2 + (int) Math.min(4.0, Math.max(0.0, Math.floor(power)));
        List<Branch> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            class_243 start = axis.method_1021(length * (0.15 + 0.7 * random.nextDouble()));
            class_243 end = start.method_1019(spoke(random, axis, side, up).method_1021(length * (0.12 + 0.12 * random.nextDouble())));
            out.add(new Branch(start, end, 1));
            if (random.nextBoolean()) {
                class_243 fork = start.method_1019(end.method_1020(start).method_1021(0.5));
                out.add(new Branch(fork, fork.method_1019(spoke(random, axis, side, up)
                        .method_1021(length * (0.05 + 0.07 * random.nextDouble()))), 2));
            }
        }
        return out;
    }

    /** A direction leaning forward along the axis, turned a random way around it. */
    private static class_243 spoke(Random random, class_243 axis, class_243 side, class_243 up) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        return side.method_1021(Math.cos(angle) * 0.8).method_1019(up.method_1021(Math.sin(angle) * 0.8))
                .method_1019(axis.method_1021(0.6)).method_1029();
    }

    /** How far sideways from the main bolt anything may be caught. */
    public static double lateralReach(double length, List<Branch> branches) {
        double first = 0.0;
        double second = 0.0;
        for (Branch branch : branches) {
            if (branch.generation() == 1) first = Math.max(first, branch.length());
            else second = Math.max(second, branch.length());
        }
        return Math.min(length, first + second) + Math.max(MAIN_REACH, BRANCH_REACH);
    }

    /**
     * The share of the bolt a body at {@code relative} takes: 1 beside the main bolt, 0.6 beside
     * a first branch, 0.35 beside a fork, 0 elsewhere.
     */
    public static double share(class_243 facing, double length, List<Branch> branches, class_243 relative) {
        if (distanceToSegment(relative, class_243.field_1353, facing.method_1029().method_1021(length)) <= MAIN_REACH) {
            return 1.0;
        }
        double best = 0.0;
        for (Branch branch : branches) {
            if (distanceToSegment(relative, branch.start(), branch.end()) <= BRANCH_REACH) {
                best = Math.max(best, branch.generation() == 1 ? 0.6 : 0.35);
            }
        }
        return best;
    }

    /** A jagged line from {@code from} to {@code to}: a joint every 1.5 blocks, pushed aside up to {@code jitter}. */
    public static List<class_243> path(class_243 from, class_243 to, double jitter, long seed) {
        Random random = new Random(seed);
        class_243 span = to.method_1020(from);
        int joints = Math.max(2, (int) Math.ceil(span.method_1033() / 1.5));
        List<class_243> points = new ArrayList<>(joints + 1);
        points.add(from);
        for (int i = 1; i < joints; i++) {
            class_243 offset = new class_243(random.nextDouble() - 0.5, random.nextDouble() - 0.5, random.nextDouble() - 0.5)
                    .method_1021(2.0 * jitter);
            points.add(from.method_1019(span.method_1021((double) i / joints)).method_1019(offset));
        }
        points.add(to);
        return points;
    }

    private static double distanceToSegment(class_243 point, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        double lengthSq = ab.method_1027();
        double t = lengthSq < 1.0E-9 ? 0.0 : Math.max(0.0, Math.min(1.0, point.method_1020(a).method_1026(ab) / lengthSq));
        return point.method_1022(a.method_1019(ab.method_1021(t)));
    }
}
