/*
 * Checks two things about the chimera and other structures. First, each structure JSON from the
 * mod's resources must parse through the structure codec at one edge of a field's range and fail
 * one step past that edge. Second, a pit planned from a fixed seed is walked ray by ray to check
 * the camp path, its gate and the champion's hall.
 */
package com.midadex.guardians;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midadex.guardians.worldgen.chimera.CampPlanner;
import com.midadex.guardians.worldgen.chimera.PitLayout;
import com.midadex.guardians.worldgen.chimera.PitShape;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.class_3195;
import net.minecraft.class_5819;
import org.junit.jupiter.api.Test;

class StructureRulesTest {
    @Test
    void structureJsonsTakeValuesUpToTheirRangeEndsAndRefuseThoseBeyond() throws Exception {
        // Called only to start the host before the codec is used.
        TestGame.game();
        // Each row gives a structure, a field, a value the codec must accept and the next value it
        // must refuse; e.g. grid_cols 8 parses and 7 fails.
        Object[][] cases = {{"hydra", "grid_cols", 8, 7}, {"hydra", "cell_size", 18, 17}, {"hydra", "turn_bias", 1.0, 1.1},
                {"phoenix", "cross_count_max", 6, 7}, {"minotaur", "branch_depth", 4, 5}, {"minotaur", "burrow_count_min", 2, 1},
                {"chimera", "max_terrain_spread", 16, 17}, {"chimera", "hut_count_min", 10, 11}};
        for (Object[] c : cases) {
            JsonObject json;
            try (var in = getClass().getResourceAsStream("/data/trial_guardians/worldgen/structure/" + c[0] + ".json")) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // addProperty overwrites the field in place, so the same parsed object is reused for
            // the refused value.
            json.addProperty((String) c[1], (Number) c[2]);
            assertTrue(class_3195.CODEC.parse(json).result().isPresent(), c[0] + " " + c[1] + " " + c[2]);
            json.addProperty((String) c[1], (Number) c[3]);
            assertFalse(class_3195.CODEC.parse(json).result().isPresent(), c[0] + " " + c[1] + " " + c[3]);
        }
    }

    @Test
    void thePathReachesTheRimThroughTheCampGateAndTheChampionsHallOpensOnThePit() {
        PitLayout pit = CampPlanner.plan(0, 0, 64, class_5819.method_43049(3), 4, 7);
        PitShape shape = new PitShape(pit);
        boolean gate = false;
        // Walks the entry ray from 18.5 out to the ring in 0.25-block steps, rounding each step to
        // a block.
        for (double d = 18.5; d < PitShape.RING_RADIUS; d += 0.25) {
            int x = (int) Math.round(d * Math.cos(shape.entryAngle()));
            int z = (int) Math.round(d * Math.sin(shape.entryAngle()));
            assertTrue(shape.onPath(x, z) && !shape.innerPalisade(x, z) && !shape.outerPalisade(x, z), x + "," + z);
            gate |= shape.campGate(x, z);
        }
        // The ray must cross the camp gate at least once.
        assertTrue(gate);
        // Steps along the boss angle from 15 to 25.5, where each block must be open or hall, but
        // never shell.
        for (double u = 15; u <= 25.5; u += 0.25) {
            int x = (int) Math.round(u * Math.cos(pit.bossAngle()));
            int z = (int) Math.round(u * Math.sin(pit.bossAngle()));
            assertTrue((shape.gateOpening(x, z) || shape.gateHall(x, z)) && !shape.gateHallShell(x, z), x + "," + z);
        }
    }
}
