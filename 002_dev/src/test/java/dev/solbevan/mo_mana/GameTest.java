/*
 * Base for the game tests. Each instance takes the shared game and its server world and server
 * player from TestGame. The helpers send chat, summon mobs, tick until a condition holds and move
 * the player. After each test, reset removes every non-player entity, clears ground effects,
 * storms, tattoos, runes, prepared casts, recall, afflictions and equipment, and resets the config
 * if it was changed. It then puts the player back at the start with full health and mana.
 */
package dev.solbevan.mo_mana;

import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.world.DripstoneStorms;
import host.Game;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;

/** The shared game, played as an operator, and the reset after each test that keeps the tests independent. */
abstract class GameTest {
    /**
     * The seven manipulation family ids; reset clears an affliction under each, and JobsTest casts
     * each in turn.
     */
    static final List<String> FAMILIES = List.of("ignite", "extract", "destabilize", "liquefy", "condense", "mobilize", "project");
    Game game;
    class_3218 world;
    class_3222 player;

    GameTest() throws Exception {
        game = TestGame.game();
        world = game.serverWorld;
        player = game.serverPlayer;
    }

    /** Quits and starts again, on the same directory or a fresh one; the test goes on in the new game. */
    void restart(boolean fresh) throws Exception {
        // The restarted game holds new world and player objects, so the fields are read again; the
        // old ones would still point at the game that was quit.
        game = TestGame.restart(fresh);
        world = game.serverWorld;
        player = game.serverPlayer;
    }

    List<String> chat(String line) throws Exception {
        return TestGame.chat(line);
    }

    ManaData mana() {
        return ManaManager.of(player);
    }

    /** Summons a mob as the host's {@code summon} does and returns the server's copy. */
    class_1309 summon(String id, double x, double z) {
        // Takes the entity id after the last '#' of the host's first reply and looks up the
        // server's entity with that id.
        String summoned = game.run("summon " + id + " " + x + " 64 " + z).get(0);
        return (class_1309) world.method_8469(Integer.parseInt(summoned.substring(summoned.lastIndexOf('#') + 1)));
    }

    /** Ticks until the condition holds, failing after {@code max} ticks. */
    void until(int max, BooleanSupplier condition) {
        // Checks the condition before each tick, so a condition that already holds costs no tick;
        // with max 10 it fails after exactly 10 ticks.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == max) {
                throw new AssertionError("not within " + max + " ticks");
            }
            game.run("tick");
        }
    }

    void put(double x, double z) {
        // Moves both the server player and the host's own player to y 64 and stops them, so the
        // two sides agree on where the player stands.
        for (class_1657 side : List.<class_1657>of(player, game.player)) {
            side.method_5814(x, 64, z);
            side.method_18799(class_243.field_1353);
        }
    }

    @AfterEach
    void reset() {
        // The entities are copied out first, so none are discarded while the world's entity
        // collection is being walked.
        List<class_1297> others = new ArrayList<>();
        world.method_18112().forEach(others::add);
        // Players stay; every other entity is discarded.
        others.stream().filter(e -> !(e instanceof class_1657)).forEach(class_1297::method_31472);
        GroundEffects.clear(world);
        // The client world keeps its own ground effects, so they are cleared there too.
        GroundEffects.clear(game.clientWorld);
        DripstoneStorms.clear(world);
        // Only a changed defaultMaxMana triggers the reset; a test that changes another config
        // value must undo that itself.
        if (MoManaConfig.get().mana.defaultMaxMana != 100) {
            game.run("/mo_mana config reset");
        }
        Tattoos.of(player).clear();
        Tattoos.of(player).setHidden(false);
        mana().setInfiniteMana(false);
        RuneKnowledgeManager.of(player).forgetAll();
        ServerCastingManager.clearPrepared(player);
        ServerCastingManager.recall(player).clear();
        FAMILIES.forEach(family -> ((ManaAfflicted) player).mo_mana$clearAffliction(MoMana.id(family)));
        // Empties every equipment slot on both the server player and the host's player.
        for (class_1657 side : List.<class_1657>of(player, game.player)) {
            for (class_1304 slot : class_1304.values()) {
                side.method_5673(slot, class_1799.field_8037);
            }
        }
        put(0.5, 0.5);
        // Health back to 20 and no burning ticks left, so fire from one test cannot hurt the
        // player in the next.
        player.method_6033(20);
        player.method_20803(0);
        player.method_32317(0);
        game.run("look 0.5 65.62 10");
        mana().setCurrentMana(mana().getMaxMana());
        // One tick lets the reset settle and reach the client before the next test starts.
        game.run("tick");
    }
}
