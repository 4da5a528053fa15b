/*
 * Exercises the guardians' chat commands, dungeon placement and spawn egg through the shared
 * TestGame host, with clear() resetting that host after every test. The layout commands must print
 * a header naming the seed, a map and a legend; the same seed must repeat exactly and another seed
 * must change the map. The debug reports answer "none within 64 blocks" until a Minotaur and a
 * Hydra are summoned, then describe them. Each placed dungeon is scanned block by block for its
 * chest loot tables and its trial spawners' entity lists. The spawn egg must produce one Minotaur
 * with fixed health and attributes.
 */
package com.midadex.guardians;

import static com.midadex.guardians.TestGame.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.guardians.boss.minotaur.MinotaurEntity;
import host.Game;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_5134;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GuardianJobsTest {
    @AfterEach
    void clear() throws Exception {
        // Runs after every test, including failed ones, so the next test starts from a cleared
        // host.
        TestGame.clear();
    }

    @Test
    void layoutCommandsPrintTheHeaderMapAndLegendOfTheirSeed() throws Exception {
        // Each boss name maps to the opening of its legend line; Map.of gives no iteration order,
        // but each pass of the loop stands alone.
        Map<String, String> legends = Map.of("Hydra", "S start", "Phoenix", "= catwalk", "Minotaur", "D arena door",
                "Chimera", "o pit");
        for (Map.Entry<String, String> boss : legends.entrySet()) {
            // The trailing space lets the seed be appended, e.g. "/trialguardians hydralayout 5".
            String command = "/trialguardians " + boss.getKey().toLowerCase() + "layout ";
            List<String> map = chat(command + 5);
            assertTrue(map.get(0).startsWith(boss.getKey() + " layout seed 5 — "), map.get(0));
            assertTrue(map.get(map.size() - 1).startsWith(boss.getValue()), boss.getKey());
            assertTrue(map.size() > 4, boss.getKey());
            // Asking again with seed 5 must give an identical list, so a layout depends on nothing
            // but its seed.
            assertEquals(map, chat(command + 5));
            List<String> other = chat(command + 6);
            // Only the map lines are compared, because the header holds the seed and always
            // differs, while the legend is the same for both seeds.
            assertNotEquals(map.subList(1, map.size() - 1), other.subList(1, other.size() - 1), boss.getKey());
        }
    }

    @Test
    void debugReportsDescribeTheNearestBossOrSayNoneIsNear() throws Exception {
        // Nothing has been summoned yet, so all three reports give their "none near" line.
        assertEquals(List.of("No pylons within 64 blocks."), chat("/trialguardians pylons"));
        assertEquals(List.of("No guardian within 64 blocks."), chat("/trialguardians placement"));
        assertEquals(List.of("No Hydra within 64 blocks."), chat("/trialguardians hydra"));

        TestGame.game().run("summon trial_guardians:minotaur 0.5 64 4");
        List<String> pylons = chat("/trialguardians pylons");
        // The Minotaur plants a pylon once it has taken the player as its target.
        for (int ticks = 0; ticks < 200 && pylons.get(0).startsWith("No"); ticks += 10) {
            TestGame.game().run("tick 10");
            pylons = chat("/trialguardians pylons");
        }
        assertEquals("1 pylon(s):", pylons.get(0));
        // The pylon may still be arming, with a tick count, or already ACTIVE; both of its links
        // must still be unset.
        assertTrue(pylons.get(1).matches(" {2}#\\d+ {2}-?\\d+,64,-?\\d+ {2}(arming \\d+t|ACTIVE) {2}life \\d+s {2}links \\[-, -]"),
                pylons.get(1));
        assertEquals("  0 arc(s) live (cap 3)", pylons.get(2));
        List<String> placement = chat("/trialguardians placement");
        assertTrue(placement.get(0).matches("Boss minotaur at -?\\d+,64,-?\\d+ — 1 owned pylon\\(s\\)"), placement.get(0));
        assertTrue(placement.get(1).matches(" {2}next site -?[\\d.]+,64\\.0,-?[\\d.]+ \\((\\d+)\\.\\d blocks out\\)"),
                placement.get(1));

        TestGame.game().run("summon trial_guardians:hydra 0.5 64 -8");
        List<String> hydra = chat("/trialguardians hydra");
        // The target part accepts both states, since the Hydra may not yet have chosen the player.
        assertTrue(hydra.get(0).matches("Hydra 120/120 hp — target (yes, distance [\\d.]+|NONE, distance -), 0 fang\\(s\\) \\(0 volley\\)"),
                hydra.get(0));
        assertTrue(hydra.get(1).startsWith("  crown volley  "));
        assertTrue(hydra.get(2).startsWith("  leap + rain   "));
        assertTrue(hydra.get(3).startsWith("  fang throw    "));
    }

    @Test
    void placedDungeonsHoldTheirChestsTrialSpawnersAndBossSpawner() throws Exception {
        Game game = TestGame.game();
        Map<String, Set<String>> expected = Map.of(
                "hydra", Set.of("trial_guardians:chests/hydra_lair_supply", "trial_guardians:chests/hydra_lair_rare",
                        "[minecraft:drowned]", "[trial_guardians:hydra]"),
                "phoenix", Set.of("trial_guardians:chests/phoenix_forge_supply", "trial_guardians:chests/phoenix_forge_rare",
                        "[minecraft:blaze, minecraft:magma_cube]", "[trial_guardians:phoenix]"),
                "minotaur", Set.of("trial_guardians:chests/minotaur_maze_supply", "trial_guardians:chests/minotaur_maze_rare",
                        "[minecraft:zombie, minecraft:skeleton]", "[trial_guardians:minotaur]"),
                "chimera", Set.of("minecraft:chests/pillager_outpost", "[minecraft:hoglin]", "[trial_guardians:chimera]"));
        try {
            // Each boss is handled 1000 blocks further along z (1000, 2000, 3000, 4000), so the
            // ±80-block scans never overlap.
            int z = 0;
            for (String boss : List.of("hydra", "phoenix", "minotaur", "chimera")) {
                z += 1000;
                // Moves the server and client copies of the player to the new z.
                walkTo(game, z);
                if (boss.equals("chimera")) {
                    // A pillar on the chimera's inner sample ring (20 blocks east of the chunk centre 72,4008).
                    for (int y = 64; y < 71; y++) {
                        game.serverWorld.method_8652(new class_2338(92, y, 4008), class_2246.field_10340.method_9564(), 3);
                    }
                    // With the pillar standing, placement must be refused outright.
                    assertEquals(List.of("[failure] trial_guardians:chimera refuses this spot"), game.run("place trial_guardians:chimera"));
                    // Puts the column back so the next placement at this spot succeeds.
                    for (int y = 64; y < 71; y++) {
                        game.serverWorld.method_8652(new class_2338(92, y, 4008), class_2246.field_10124.method_9564(), 3);
                    }
                }
                assertTrue(game.run("place trial_guardians:" + boss).get(0).startsWith("[host] Placed trial_guardians:" + boss));
                // The chimera set holds a single chest table, unlike the other three bosses.
                assertEquals(expected.get(boss), contents(game, z), boss);
            }
        } finally {
            // Runs even when an assertion fails, so the player never stays thousands of blocks
            // out.
            walkTo(game, 0);
        }
    }

    @Test
    void theSpawnEggSpawnsTheBossWithItsAttributesAndBossBar() throws Exception {
        Game game = TestGame.game();
        game.run("give trial_guardians:minotaur_spawn_egg");
        game.run("look 0.5 63.5 4");
        List<String> used = game.run("use");
        assertTrue(used.contains("[boss bar] [Minotaur]"), used.toString());
        List<MinotaurEntity> bosses = game.serverWorld.method_8390(MinotaurEntity.class,
                new class_238(-64, 0, -64, 64, 128, 64), boss -> true);
        assertEquals(1, bosses.size());
        MinotaurEntity boss = bosses.get(0);
        assertEquals(200f, boss.method_6063());
        assertEquals(200f, boss.method_6032());
        assertEquals(10.0, boss.method_45325(class_5134.field_23721));
        assertEquals(6.0, boss.method_45325(class_5134.field_23724));
        // The egg was used while looking at 63.5, and the boss stands at 64.
        assertEquals(64.0, boss.method_23318());
    }

    private static void walkTo(Game game, int z) {
        game.serverPlayer.method_5814(0.5, 64, z + 0.5);
        // Both copies must move, or the server and client would disagree on where the player is.
        game.player.method_5814(0.5, 64, z + 0.5);
    }

    /** The loot tables of the containers and the entity ids of the trial spawners around the placed dungeon. */
    private static Set<String> contents(Game game, int z) {
        // A TreeSet keeps the result sorted and folds repeated tables or spawner lists into one
        // entry, so the sets compare by content alone.
        Set<String> found = new TreeSet<>();
        // Scans 145 × 145 × 161, about 3.4 million positions, around the dungeon.
        for (int x = 0; x <= 144; x++) {
            for (int y = -64; y <= 80; y++) {
                for (int dz = z - 80; dz <= z + 80; dz++) {
                    class_2338 pos = new class_2338(x, y, dz);
                    class_2586 entity = game.serverWorld.method_8321(pos);
                    if (entity != null && entity.data().method_10545("LootTable")) {
                        found.add(entity.data().method_10558("LootTable"));
                    }
                    // Reads the block entity fetched above, assuming a trial spawner always has
                    // one.
                    if (game.serverWorld.method_8320(pos).method_26204() == class_2246.field_47336) {
                        List<String> ids = new ArrayList<>();
                        // Type 10 is the NBT compound tag, so each entry can be cast to a
                        // compound.
                        for (class_2520 entry : entity.data().method_10562("normal_config").method_10554("spawn_potentials", 10)) {
                            ids.add(((class_2487) entry).method_10562("data").method_10562("entity").method_10558("id"));
                        }
                        // The ids are recorded as one string per spawner, e.g. "[minecraft:zombie,
                        // minecraft:skeleton]".
                        found.add(ids.toString());
                    }
                }
            }
        }
        return found;
    }
}
