/*
 * Checks the orbit geometry of OrbitPath and how each FangPattern turns one launch context into
 * throws of particular heads on particular arcs. The first test traces loops launched from a
 * point, wide orbits that shrink and sink, an NBT round trip and the loop length of an orbit built
 * directly. The second builds every pattern from one shared context and checks head indices,
 * lifetimes, mirroring, arc centres and where two arcs meet. Positions are mostly compared with
 * flat, so a path's vertical bob does not count against them.
 */
package com.midadex.guardians.boss.hydra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

class FangPathTest {
    private static final class_243 ORIGIN = new class_243(0.5, 67.3, 0.5);
    private static final class_243 SOUTH = new class_243(0, 0, 1);

    /**
     * Distance in the plane of the first and third coordinates only, ignoring height: points (3,
     * 70, 4) and (0, 64, 0) are 5 apart.
     */
    private static double flat(class_243 a, class_243 b) {
        return Math.hypot(a.field_1352 - b.field_1352, a.field_1350 - b.field_1350);
    }

    @Test
    void loopsLeaveTheLaunchPointForwardAndCloseAfterALapWhileWideOrbitsSpiralInAndSink() {
        for (boolean clockwise : new boolean[]{true, false}) {
            // A 120-tick loop of radius 9, checked for both turning directions; it must start
            // exactly at ORIGIN, head south, come back over ORIGIN after 120 ticks and keep a flat
            // distance of 9 from its centre at every seventh tick.
            OrbitPath loop = OrbitPath.loopFrom(ORIGIN, new class_243(0, 0.4, 2), 9.0, clockwise, 120);
            assertEquals(0, loop.positionAt(0).method_1022(ORIGIN), 1e-9);
            class_243 heading = loop.headingAt(0);
            // The heading's vertical part is dropped and the rest normalised, so a dot product of
            // 1 with SOUTH means the loop leaves level-forward along the launch direction.
            assertEquals(1, new class_243(heading.field_1352, 0, heading.field_1350).method_1029().method_1026(SOUTH), 1e-3);
            assertEquals(0, flat(ORIGIN, loop.positionAt(120)), 1e-9);
            for (int t = 0; t < 120; t += 7) {
                assertEquals(9.0, flat(loop.positionAt(t), loop.centre()), 1e-9);
                assertTrue(Math.abs(loop.positionAt(t).field_1351 - ORIGIN.field_1351) <= 0.35 + 1e-9, "bobs 0.35 at most");
            }
            // The flag chooses the side the loop bends to: 20 ticks in, a clockwise loop has moved
            // to larger x and an anticlockwise one to smaller x.
            assertEquals(clockwise, loop.positionAt(20).field_1352 > ORIGIN.field_1352);
        }
        class_243 centre = new class_243(10, 64, 10);
        // A start only 0.5 from the centre still yields a radius of 2.0, so the test expects a
        // close start to be widened to that radius.
        assertEquals(2.0, OrbitPath.aroundPoint(centre, new class_243(10.5, 64, 10), true, 90).radius());
        OrbitPath wide = OrbitPath.aroundPoint(centre, new class_243(22, 66, 10), false, 200).withInwardDrift(0.035).withClimb(-0.004);
        // The start lies 12 from the centre, so an inward drift of 0.035 a tick leaves 12 − 0.035
        // · 100 = 8.5 after 100 ticks.
        assertEquals(12.0 - 0.035 * 100, flat(wide.positionAt(100), centre), 1e-9);
        // Unchecked drift would give 12 − 35 = −23 after 1000 ticks; the test expects the radius
        // to stop at 0.5 instead.
        assertEquals(0.5, flat(wide.positionAt(1000), centre), 1e-9);
        // A climb of −0.004 a tick sinks 0.4 in 100 ticks, from 66 to 65.6; the 0.351 tolerance
        // leaves room for the 0.35 bob.
        assertEquals(66 - 0.4, wide.positionAt(100).field_1351, 0.351);
        assertEquals(wide.toString(), OrbitPath.fromNbt(wide.toNbt()).toString());
        assertEquals(200, new OrbitPath(centre, 3, 0, 0, 0, 64, 0, 0, 0).loopTicks());
    }

    @Test
    void eachPatternLaunchesItsHeadsOnItsOwnArcs() {
        class_243 target = new class_243(0.5, 64, 14.5);
        // One context for every pattern: launched at ORIGIN facing south, with the target ten
        // blocks south on the ground and the arena centre given separately, which the WIDE check
        // relies on.
        FangPattern.Context ctx = new FangPattern.Context(ORIGIN, SOUTH, target, new class_243(0.5, 64, 4.5), 4);
        FangPattern.Throw hook = FangPattern.HOOK.build(ctx).get(0);
        assertEquals(List.of(4, 120), List.of(hook.headIndex(), hook.lifeTicks()));
        FangPattern.Throw odd = FangPattern.HOOK.build(new FangPattern.Context(ORIGIN, SOUTH, target, ORIGIN, 1)).get(0);
        // The same pattern thrown from head 1 instead of head 4 reflects its x across the launch
        // line x = 0.5, so x′ = 1 − x at the same tick.
        assertEquals(1 - hook.path().positionAt(30).field_1352, odd.path().positionAt(30).field_1352, 1e-9, "mirrored");
        List<FangPattern.Throw> twin = FangPattern.TWIN.build(ctx);
        assertEquals(List.of(0, 3), twin.stream().map(FangPattern.Throw::headIndex).toList());
        assertTrue(twin.get(0).path().centre().field_1352 > 0.5 && twin.get(1).path().centre().field_1352 < 0.5);
        // The crossing arcs leave 50° either side of the target line and meet on it, 2 · 7.5 · sin 50° ahead.
        List<FangPattern.Throw> crossing = FangPattern.CROSSING.build(ctx);
        assertEquals(List.of(1, 2), crossing.stream().map(FangPattern.Throw::headIndex).toList());
        // With radius 7.5, an arc leaving 50° off the line has turned 100° when it meets the line
        // again, at chord 2 · 7.5 · sin 50° ≈ 11.49 ahead of ORIGIN.
        class_243 meet = ORIGIN.method_1031(0, 0, 15 * Math.sin(Math.toRadians(50)));
        for (FangPattern.Throw arc : crossing) {
            // 100° of a 110-tick lap is 100 / 360 · 110 ≈ 30.6 ticks, the moment both crossing
            // arcs should be at the meeting point.
            assertEquals(0, flat(meet, arc.path().positionAt(100.0 / 360 * 110)), 1e-9);
        }
        FangPattern.Throw anchor = FangPattern.ANCHOR.build(ctx).get(0);
        assertEquals(List.of(target, 4.5, 180), List.of(anchor.path().centre(), anchor.path().radius(), anchor.lifeTicks()));
        OrbitPath wide = FangPattern.WIDE.build(ctx).get(0).path();
        // Reference equality: the wide orbit must use the context's own arena centre instance,
        // while shrinking and sinking.
        assertTrue(wide.centre() == ctx.arenaCentre() && wide.radiusPerTick() < 0 && wide.climbPerTick() < 0);
    }
}
