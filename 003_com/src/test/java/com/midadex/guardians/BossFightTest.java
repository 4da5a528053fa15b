/*
 * Drives a shared host game with text commands such as summon, tick, look and attack. Each test
 * checks server-side entities and the animation a fresh animator picks for the boss's client copy.
 * Bosses are summoned along the z axis from a player at (0.5, 64, 0.5). until ticks the game,
 * records the boss animation into anims, and sums then undoes the player's damage each tick.
 * Pylons and fangs are spawned directly to set up arcs, links and ownership, and TestGame.clear
 * resets the world after each test and between scenarios within one.
 */
package com.midadex.guardians;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.guardians.boss.GuardianBossEntity;
import com.midadex.guardians.boss.hydra.HydraEntity;
import com.midadex.guardians.boss.hydra.HydraFangEntity;
import com.midadex.guardians.boss.minotaur.MinotaurEntity;
import com.midadex.guardians.boss.minotaur.MinotaurPylonEntity;
import com.midadex.guardians.boss.minotaur.PylonPlacement;
import com.midadex.guardians.client.animation.GuardianAnimator;
import host.Game;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.StreamSupport;
import net.minecraft.class_1294;
import net.minecraft.class_1667;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Minotaur and the Hydra fight the player through the host, and the pylon rules the Minotaur's fight rests on. */
class BossFightTest {
    /**
     * Shared host game; tests read its server and client worlds and players.
     */
    private final Game game;
    private final class_3218 world;
    /**
     * Every animation name seen during one test, added by until and never cleared, so later
     * asserts see everything played since the first tick. It is sorted so failure messages list
     * names in a stable order.
     */
    private final Set<String> anims = new TreeSet<>();

    BossFightTest() throws Exception {
        game = TestGame.game();
        world = game.serverWorld;
        // Each test starts with the player at the point the summon positions are measured from.
        put(0.5, 64, 0.5);
    }

    @AfterEach
    void clear() throws Exception {
        // Resets the shared game so entities from one test cannot act in the next.
        TestGame.clear();
    }

    @Test
    void theMinotaurPlantsAPylonChargesPursuesSlamsSwingsAndFrenzies() {
        // Summoned 14 blocks down the z axis from the player.
        MinotaurEntity boss = summon(MinotaurEntity.class, "minotaur", 14.5);
        // The gore charge: a planted wind-up, then a run that strikes the player for 1.4 × its attack of 10.
        assertEquals(14f, until(boss, 400, () -> game.serverPlayer.method_6032() < 20), 0.01f);
        assertTrue(boss.method_23321() < 5 && game.serverPlayer.method_18798().field_1350 < -0.8, "ran in, knocked back");
        // The client's copy plays what the boss commands from its first tick on.
        assertTrue(!anims.contains("null") && anims.containsAll(List.of("minotaur.pylon_plant", "minotaur.charge_windup",
                "minotaur.charge_run")), anims.toString());
        assertTrue(all(MinotaurPylonEntity.class).get(0).isActive());
        // The player backs off: it walks after them, then slams and swings.
        put(0.5, 64, -12);
        // A null check makes until simply run all 60 ticks.
        until(boss, 60, null);
        assertTrue(boss.method_23321() < -2 && anims.contains("minotaur.walking.hostile"), boss.method_19538() + " " + anims);
        List<String> attacks = List.of("minotaur.slam_forward", "minotaur.slam", "minotaur.swing_advance", "minotaur.swing_backhand",
                "minotaur.swing_1");
        assertTrue(until(boss, 300, () -> anims.containsAll(attacks)) > 0);
        // Drops the boss from its 200 to 140; the next wait expects frenzy to follow within 40
        // ticks.
        boss.method_6033(140);
        until(boss, 40, boss::isFrenzied);
        assertEquals(1, boss.method_6112(class_1294.field_5904).method_5578());
        until(boss, 40, () -> anims.contains("minotaur.frenzy_pass_windup"));
    }

    @Test
    void pylonArcsHurtWhatCrossesThemAndTheChargeStaggersOnWallsAndPylons() throws Exception {
        // Far from the Minotaur, its two pylons arm and link; a player jumping through the arc is shocked.
        MinotaurEntity boss = summon(MinotaurEntity.class, "minotaur", 60.5);
        // Ten blocks apart on x at z 8.5, inside the 6–22 linking range. The player is then placed
        // midway between them and one block up, inside the arc.
        MinotaurPylonEntity west = pylon(boss, -4.5, 8.5), east = pylon(boss, 5.5, 8.5);
        game.run("tick 40");
        put(0.5, 65, 8.5);
        // The 4 counted here matches the 4f each pylon is built with.
        assertEquals(4f, until(boss, 45, () -> game.serverPlayer.method_6032() < 20), 0.01f);
        assertEquals(east.method_5628(), west.getLinkA());
        assertTrue(game.lastFrame.containsKey("lightning"), "the client draws the arc: " + game.lastFrame);
        assertEquals(1, game.serverPlayer.method_6112(class_1294.field_5909).method_5578());
        // Charging through the live arc electrifies it: 1.6 × the gore, more than the player's 20.
        put(0.5, 64, 0.5);
        // Player back at the origin and the boss 14 blocks out facing them, so its run crosses the
        // arc at z 8.5.
        charge(boss);
        until(boss, 200, boss::isElectrified);
        assertTrue(until(boss, 30, () -> game.serverPlayer.method_6032() < 20) >= 20);
        // Removes the first boss and both pylons before the next scenario.
        TestGame.clear();
        // Its own pylon in the way overloads and staggers it; so does a wall.
        boss = charge(summon(MinotaurEntity.class, "minotaur", 60.5));
        // Placed at z 8, on the run from z 14.5 toward the player; after the stagger, the boss
        // must still be beyond it.
        MinotaurPylonEntity inTheWay = pylon(boss, 0.5, 8);
        until(boss, 200, boss::isStaggered);
        assertTrue(inTheWay.method_31481() && boss.method_23321() > 8, boss.method_19538().toString());
        TestGame.clear();
        // The finally restores the same cells even if the stagger wait fails, so the wall cannot
        // leak into later tests.
        wall(class_2246.field_10340);
        try {
            boss = charge(summon(MinotaurEntity.class, "minotaur", 60.5));
            until(boss, 200, boss::isStaggered);
        } finally {
            wall(class_2246.field_10124);
        }
        assertEquals("minotaur.charge_stagger", anim(boss));
        // Staggered, it takes the player's left click (an attack of 1) 1.75×, less its armour (6, worn down by half the hit).
        game.run("look " + boss.method_23317() + " 65 " + boss.method_23321());
        game.run("attack");
        // Worked through: 1.75 / 2 = 0.875 off the armour of 6 leaves 5.125, which blocks 5.125 /
        // 25 = 20.5%. The hit is then 1.75 × 0.795 = 1.39125, leaving about 198.609 of 200.
        assertEquals(200 - 1.75f * (1 - (6 - 1.75f / 2) / 25), boss.method_6032(), 0.001f);
    }

    @Test
    void pylonSitesStandInTheRingOnOpenGroundClearOfPlayersAndOtherPylonsAndLinkInPairs() {
        MinotaurEntity boss = summon(MinotaurEntity.class, "minotaur", 8.5);
        boss.method_5980(game.serverPlayer);
        // With no pylons yet, only the ring, the floor at y 64 and the player's distance constrain
        // the site.
        class_243 first = PylonPlacement.choose(world, boss, List.of());
        double out = Math.hypot(first.field_1352 - 0.5, first.field_1350 - 8.5);
        // The ring is measured from the boss at (0.5, 8.5); the 3.5 is measured from the player.
        assertTrue(out > 5.2 && out < 13.8 && first.field_1351 == 64 && first.method_1022(game.serverPlayer.method_19538()) >= 3.5);
        pylon(boss, first.field_1352, first.field_1350);
        // Passing the pylon already owned makes the second site keep within linking range of the
        // first.
        class_243 second = PylonPlacement.choose(world, boss, PylonPlacement.ownedPylons(world, boss));
        assertTrue(second.method_1022(first) >= 6 && second.method_1022(first) <= 22, first + " " + second);
        // Lifted to y 80 above the floor at 64, nothing lies within reach, so choose returns null.
        boss.method_5814(0.5, 80, 8.5);
        assertNull(PylonPlacement.choose(world, boss, List.of()), "no floor within reach");
        // A square of 8 with a near and a far straggler: three sides link (3 arcs at most, 2 a pylon, 6-22 apart).
        List<MinotaurPylonEntity> pylons = List.of(pylon(boss, 40, 40), pylon(boss, 48, 40), pylon(boss, 48, 48),
                pylon(boss, 40, 48), pylon(boss, 44, 44), pylon(boss, 40, 80));
        Map<Integer, List<Integer>> links = MinotaurPylonEntity.computeTopology(world, pylons);
        // The centre pylon is √32 ≈ 5.66 from each corner, under 6, so it links to none; the
        // straggler at z 80 is 32 from the nearest corner, over 22. A pylon with no entry in links
        // counts as 0.
        assertEquals(List.of(2, 2, 1, 1, 0, 0), pylons.stream().map(p -> links.getOrDefault(p.method_5628(), List.of()).size()).toList());
    }

    @Test
    void theHydraLeapsAndRainsArrowsThrowsFangPatternsVolleysItsCrownAndStrafes() {
        HydraEntity hydra = summon(HydraEntity.class, "hydra", 7.5);
        Map<Integer, Set<Integer>> headsByThrow = new TreeMap<>();
        // Arrays let the lambda update these locals. most holds the peak counts of hydra arrows
        // and of volley fangs alive at once. seen flags three events: a leap above y 65, a volley
        // aimed at the player, and a pattern fang flying past its fire tick.
        int[] most = new int[2];
        boolean[] seen = new boolean[3];
        float hurt = until(hydra, 900, () -> {
            seen[0] |= hydra.method_23318() > 65;
            most[0] = Math.max(most[0], (int) all(class_1667.class).stream().filter(a -> a.method_24921() == hydra).count());
            most[1] = Math.max(most[1], (int) all(HydraFangEntity.class).stream().filter(HydraFangEntity::isVolley).count());
            for (HydraFangEntity fang : all(HydraFangEntity.class)) {
                int flight = fang.flightTicks();
                // Aim is judged only on the first tick after firing, toward the player's position
                // raised 0.9.
                if (fang.isVolley() && flight == fang.fireTick() + 1) {
                    class_243 toPlayer = game.serverPlayer.method_19538().method_1031(0, 0.9, 0).method_1020(fang.method_19538());
                    seen[1] |= fang.method_18798().method_1029().method_1026(toPlayer.method_1029()) > 0.99;
                } else if (!fang.isVolley() && flight > 0 && flight <= fang.lockStartTick()) {
                    // Up to its lock tick, a pattern fang must sit exactly where its path places
                    // it one tick earlier in flight.
                    assertTrue(fang.path().positionAt(flight - 1).method_1022(fang.method_19538()) < 1e-6, "on its path");
                    // World time minus flight gives the throw's tick, so fangs thrown together
                    // share a key and their head indices collect into one set.
                    headsByThrow.computeIfAbsent((int) world.method_8510() - flight, t -> new TreeSet<>()).add(fang.headIndex());
                }
                seen[2] |= !fang.isVolley() && flight > fang.fireTick();
            }
            return seen[0] && seen[1] && seen[2] && anims.contains("anim.hydra.strafe_shoot");
        });
        assertTrue(hurt > 0 && most[0] >= 10, "leapt, then " + most[0] + " arrows at once");
        assertTrue(anims.containsAll(List.of("anim.hydra.aim_up", "anim.hydra.rain_shot", "anim.hydra.strafe")), anims.toString());
        assertTrue(most[1] >= 6 && most[1] <= 10, most[1] + " fangs in the crown");
        assertFalse(headsByThrow.isEmpty());
        // Every throw must use exactly one of the head groups {4}, {0, 3} or {1, 2}.
        assertTrue(Set.of(Set.of(4), Set.of(0, 3), Set.of(1, 2)).containsAll(headsByThrow.values()), headsByThrow.toString());
    }

    @Test
    void guardiansSpareEachOtherAndTakeWhatTheyOwnWithThemWhenTheyDie() {
        MinotaurEntity minotaur = summon(MinotaurEntity.class, "minotaur", 60.5);
        HydraEntity hydra = summon(HydraEntity.class, "hydra", 50.5);
        // A hydra arrow aimed 1.7 above the Minotaur's feet; ten ticks later it must have cost
        // none of the 200.
        hydra.launchArrow(hydra.bowOrigin(), minotaur.method_19538().method_1031(0, 1.7, 0), 2.6f, 0, 1);
        game.run("tick 10");
        assertEquals(200, minotaur.method_6032());
        // Damage credited to the hydra must be refused.
        assertFalse(minotaur.method_5643(world.method_48963().method_48812(hydra), 10));
        pylon(minotaur, 8.5, 60.5);
        // One pylon and one fang belonging to the bosses, to check they vanish along with their
        // owners.
        world.method_8649(new HydraFangEntity(world, hydra, 0, 6, 3.4, 2.8, 6));
        game.run("tick");
        minotaur.method_5643(world.method_48963().method_48812(game.serverPlayer), 1000);
        hydra.method_5643(world.method_48963().method_48812(game.serverPlayer), 1000);
        // Both bosses are dead on this tick, so the boss bar list must be empty.
        assertTrue(game.run("tick").contains("[boss bar] []"));
        assertEquals(List.of(), all(MinotaurPylonEntity.class));
        assertEquals(List.of(), all(HydraFangEntity.class));
    }

    /** Ticks until the check holds (it must within max ticks), noting the boss's client animation; heals the player each tick. */
    private float until(GuardianBossEntity boss, int max, BooleanSupplier check) {
        float hurt = 0;
        for (int i = 0; i < max; i++) {
            game.run("tick");
            anims.add(anim(boss));
            // The check runs before healing, so it sees this tick's damage. The damage is then
            // added to hurt and undone, so long waits never kill the player.
            boolean done = check != null && check.getAsBoolean();
            hurt += 20 - game.serverPlayer.method_6032();
            game.serverPlayer.method_6033(20);
            if (done) {
                return hurt;
            }
        }
        // With a null check, running out of ticks is the expected end and this passes; with a
        // check, reaching here fails the test.
        assertNull(check, "not within " + max + " ticks");
        return hurt;
    }

    /** What the boss's client copy plays on its animator's base controller. */
    private String anim(GuardianBossEntity boss) {
        GuardianAnimator<GuardianBossEntity> animator = new GuardianAnimator<>("animations/boss.animation.json");
        // Fetches the client world's entity by the server id, so the result reflects what the
        // client copy was told, using a fresh animator on each call.
        animator.animate((GuardianBossEntity) game.clientWorld.method_8469(boss.method_5628()), 1f);
        // String.valueOf turns a missing animation into "null".
        return String.valueOf(animator.getAnimationControllerContainer().getOrNull("base").currentAnimation());
    }

    private <T> T summon(Class<T> type, String id, double z) {
        game.run("summon trial_guardians:" + id + " 0.5 64 " + z);
        // Takes the last match listed; orElseThrow fails the test if the summon produced none.
        return all(type).stream().reduce((first, last) -> last).orElseThrow();
    }

    private <T> List<T> all(Class<T> type) {
        return StreamSupport.stream(world.method_18112().spliterator(), false).filter(type::isInstance).map(type::cast).toList();
    }

    private MinotaurPylonEntity pylon(MinotaurEntity owner, double x, double z) {
        MinotaurPylonEntity pylon = new MinotaurPylonEntity(world, new class_243(x, 64, z), owner, 400, 4f);
        world.method_8649(pylon);
        return pylon;
    }

    /** Brings the Minotaur 14 blocks in front of the player, facing them, with no pylon to plant first. */
    private MinotaurEntity charge(MinotaurEntity boss) {
        // Puts pylon deployment on cooldown so the boss opens with the charge.
        boss.triggerCooldown("pylon_deploy", 400);
        boss.method_5980(game.serverPlayer);
        // z 14.5 is 14 blocks from the player at 0.5.
        boss.method_5808(0.5, 64, 14.5, 180, 0);
        return boss;
    }

    private void put(double x, double y, double z) {
        game.serverPlayer.method_5814(x, y, z);
        // Moves both the server and client copies of the player, so the two agree.
        game.player.method_5814(x, y, z);
        game.serverPlayer.method_18799(class_243.field_1353);
        game.serverPlayer.method_6033(20);
    }

    /** A wall two blocks high across the charge's run, low enough for the Minotaur to see the player over it. */
    private void wall(class_2248 block) {
        for (int i = 0; i < 14; i++) {
            // i % 7 − 3 gives x from −3 to 3, and i / 7 gives rows 64 and 65; for example, i = 9
            // lands at (−1, 65, 12).
            world.method_8652(new class_2338(i % 7 - 3, 64 + i / 7, 12), block.method_9564(), 3);
        }
    }
}
