/*
 * Plays mo_mana's client features through the shared TestGame, sending keys, clicks, looks and
 * ticks as a player would. Play draws rune, form, order and command glyphs on the pads. Each test
 * then checks the lines of the last HUD, the per-layer draw counts of the last frame, or
 * server-side state reached through ServerCastingManager, ManaManager and similar managers. Every
 * test runs in one game, so runes, mana, held items and config carry from test to test. reset
 * fetches the game and clears Play around each test, and the tests that touch files, config or the
 * game's lifetime undo or re-establish what they changed.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.TestGame;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.client.hud.ManaHudConfig;
import dev.solbevan.mo_mana.client.hud.ManaHudOverlay;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.runespell.RuneSpells;
import host.Game;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** mo_mana's client jobs played through the host as a player would: the pads, charging, staves, orders, screens, HUD and effects. */
class ClientJobsTest {
    /**
     * Reassigned whenever a test restarts the game, so it must not be cached elsewhere.
     */
    private Game game;

    /**
     * Runs both before and after each test: leftover pad state is cleared, and the field picks up
     * the game again if a test restarted it.
     */
    @BeforeEach
    @AfterEach
    void reset() throws Exception {
        game = TestGame.game();
        Play.reset();
    }

    /**
     * Passes when any line of the last HUD contains the text; the failure message lists the whole
     * HUD.
     */
    private void hudShows(String text) {
        assertTrue(game.lastHud.stream().anyMatch(line -> line.contains(text)), text + " not in " + game.lastHud);
    }

    /**
     * Returns the number of draws the last frame made with that render layer, or 0 when the layer
     * was not used.
     */
    private int drawn(String layer) {
        return game.lastFrame.getOrDefault(layer, 0);
    }

    /**
     * Reads the spell on the server side, so a result of null means nothing is prepared there.
     */
    private PreparedSpell held() {
        return ServerCastingManager.preparedSpell(game.serverPlayer);
    }

    /** Compose key, the rune, compose key (commits the meter), the form. */
    private List<String> compose(RuneDefinition rune, String form) throws Exception {
        game.run("key compose_spell");
        Play.draw(rune.activePattern().template());
        game.run("key compose_spell");
        return Play.draw(Play.glyph("form/" + form));
    }

    /** Fills the pool as an operator does: infinite mana fills it, and stays full when turned off. */
    private void fill() {
        // Turning infinite mana on fills the pool. Turning it off again keeps the pool full, so
        // later costs come out of a known 100.
        game.run("/mo_mana infinite @s");
        game.run("/mo_mana infinite @s false");
    }

    /**
     * Looks at the sheep's middle, half a block above its feet, so the client targets it; that
     * client-side target is what is returned.
     */
    private class_1297 sheepAt(String x, String z) {
        game.run("summon minecraft:sheep " + x + " 64 " + z);
        game.run("look " + x + " 64.5 " + z);
        return game.client.field_1692;
    }

    @Test
    void composeKeyPadRuneManaAndFormPrepareTheSpell() throws Exception {
        game.run("/mo_mana runes unlock @s all");
        game.run("key compose_spell");
        hudShows("Draw a rune");
        // A form glyph drawn where a rune is expected is rejected, and the pad stays open for
        // another try.
        Play.draw(Play.glyph("form/nova"));
        hudShows("Rune not recognised - try again");
        Play.draw(RuneDefinitions.IGNITE.activePattern().template());
        game.run("key compose_spell");
        assertTrue(game.lastHud.stream().anyMatch(line -> line.startsWith("Ignite  -  sets alight") && line.endsWith(" mana")),
                "the committed mana: " + game.lastHud);
        Play.draw(Play.glyph("form/projectile"));
        assertEquals(RuneDefinitions.IGNITE, held().rune());
        assertEquals(SpellForms.PROJECTILE, held().form());
        // The held line ends with the committed mana rounded to a whole number.
        assertTrue(game.lastHud.stream().anyMatch(line -> line.startsWith("Held: ")
                && line.endsWith(" " + Math.round(held().committedMana()))), game.lastHud.toString());
    }

    @Test
    void rightClickChargesAtTheOutlinedTargetAndReleaseResolves() throws Exception {
        game.run("/mo_mana runes unlock @s all");
        compose(RuneDefinitions.IGNITE, "projectile");
        class_1297 sheep = sheepAt("0.5", "5.5");
        long window = game.client.method_22683().method_4490();
        game.client.field_1729.method_1601(window, 1, 1, 0);
        game.run("tick 10");
        assertTrue(sheep.method_5851(), "the sticky target is outlined while charging");
        game.client.field_1729.method_1601(window, 1, 0, 0);
        // The loop waits at most 40 ticks for the charge to fill and the spell to leave the hand.
        for (int i = 0; i < 40 && held() != null; i++) {
            game.run("tick");
        }
        assertNull(held(), "the charge filled and the spell resolved");
        assertNotNull(ClientCastRelease.hands(game.player.method_5628(), 0f), "the release plays on the client");
        game.run("tick 30");
        // The server's copy of the sheep is looked up by id, since damage and burning are set on
        // the server.
        class_1309 hit = (class_1309) game.serverWorld.method_8469(sheep.method_5628());
        assertTrue(hit.method_6032() < hit.method_6063() || hit.method_20802() > 0, "the spell reached the sheep");
    }

    @Test
    void composeKeyDiscardsRecastRuneRepreparesAtHigherCostSneakingQueuesFive() throws Exception {
        // The recast (stroke C) is open with every rune known, which the config grants.
        TestGame.config("knowAllRunes", "true");
        game.run("/mo_mana runes unlock @s all");
        // Infinite mana pays for the recast, which costs more than the first spell.
        game.run("/mo_mana infinite @s true");
        compose(RuneDefinitions.IGNITE, "projectile");
        double cost = held().committedMana();
        // A compose press while a spell is held drops that spell instead of opening the pad.
        game.run("key compose_spell");
        assertNull(held(), "the compose key discards");
        game.run("key compose_spell");
        Play.draw(Play.glyph("command/recast"));
        assertEquals(RuneDefinitions.IGNITE, held().rune());
        assertTrue(held().committedMana() > cost, held() + " after " + cost);
        hudShows("Recast x1");
        // Pressing sneak makes the following compositions queue behind the held spell, as the
        // count of five shows.
        game.run("key key.sneak");
        for (int i = 0; i < 5; i++) {
            game.run("key compose_spell");
            Play.draw(RuneDefinitions.MOBILIZE_A.activePattern().template());
        }
        assertEquals(5, ServerCastingManager.held(game.serverPlayer).queuedCount());
        assertTrue(game.run("key compose_spell").contains("[action bar] Your spell queue is full."));
    }

    @Test
    void everyStaffChargesAndFiresChannelsPayPerPulseFreezeCoolsDown() throws Exception {
        ManaData mana = ManaManager.of(game.serverPlayer);
        for (SpellSchool school : SpellSchool.values()) {
            // Each school's sheep stands 3 blocks along x from the last, so the first round uses x
            // = "-9.5" and every staff gets a fresh target.
            sheepAt(school.ordinal() * 3 - 9 + ".5", "5.5");
            fill();
            game.run("give mo_mana:staff_of_" + school.path());
            game.run("use 30");
            game.run("tick 3");
            // The pool starts full at 100, so anything under 95 shows that the staff paid for its
            // cast.
            assertTrue(mana.getCurrentMana() < 95, school + " left " + mana.getCurrentMana());
            // Among all schools, only the EXTRACT staff puts its item on cooldown.
            assertEquals(school == SpellSchool.EXTRACT, game.serverPlayer.method_7357().method_7904(
                    game.serverPlayer.method_6047().method_7909()), school + " cooldown: only Freeze has one");
        }
        // This part uses the staff from the final round of the loop, which is still in hand.
        class_1297 sheep = sheepAt("0.5", "4.5");
        fill();
        game.run("use 20");
        assertTrue(sheep.method_5851(), "the manaburn outline on what the Torrent struck");
        // The cost of the short channel is measured from a full pool, so the longer channel can be
        // compared against it.
        double shortChannel = 100 - mana.getCurrentMana();
        fill();
        game.run("use 60");
        assertTrue(100 - mana.getCurrentMana() > shortChannel, "a longer Torrent pays more pulses");
    }

    @Test
    void ordersDrawnOnTheOrderPadReachTheSummon() throws Exception {
        game.run("look 0.5 64 4.5");
        game.run("/mo_mana cast ignite summon 120");
        ConjuredEntity summon = null;
        // The scan keeps the last ConjuredEntity it finds, which is the summon just cast.
        for (class_1297 entity : game.serverWorld.method_18112()) {
            summon = entity instanceof ConjuredEntity conjured ? conjured : summon;
        }
        class_1297 sheep = sheepAt("4.5", "0.5");
        class_243 at = summon.method_19538();
        for (String order : List.of("hold", "follow", "focus", "recall")) {
            // Looks half a block above the summon's feet, so the order pad opens on that summon.
            game.run("look " + at.field_1352 + " " + (at.field_1351 + 0.5) + " " + at.field_1350);
            game.run("key compose_spell");
            hudShows("Draw an order");
            List<String> out = Play.draw(Play.glyph("order/" + order));
            // Focus needs a second step: the player looks at the sheep and uses the item to choose
            // it as the target.
            if (order.equals("focus")) {
                hudShows("Focus: choose a target");
                game.run("look 4.5 64.5 0.5");
                out = game.run("use");
                assertEquals(sheep.method_5667(), ((SummonedEntity) summon).mo_mana$getFocusTarget());
            }
            assertTrue(out.stream().anyMatch(line -> line.matches("\\[action bar] \\w+: 1 summons obey\\.")), out.toString());
            // Recall leaves the summon in FOLLOW. Every other order sets the matching SummonOrder.
            assertEquals(order.equals("recall") ? SummonOrder.FOLLOW : SummonOrder.valueOf(order.toUpperCase()),
                    ((SummonedEntity) summon).mo_mana$getOrder(), order);
        }
    }

    @Test
    void bindKeyIsLockedUntilEveryRuneIsCompleteThenTogglesTheDrawnRune() throws Exception {
        game.run("key bind_rune");
        hudShows("Binding opens once every rune is complete.");
        game.run("/mo_mana runes unlock @s all");
        // Drawing Ignite binds it in the first round and unbinds it in the second.
        for (boolean bound : new boolean[] {true, false}) {
            game.run("key bind_rune");
            hudShows("Bind a Rune");
            // The pad lists the known runes, marking Ignite once the first round has bound it.
            hudShows(bound ? "Project, second stroke" : "Ignite (bound)");
            Play.draw(RuneDefinitions.IGNITE.activePattern().template());
            assertEquals(bound, RuneKnowledgeManager.of(game.serverPlayer).isBound(RuneDefinitions.IGNITE));
        }
    }

    @Test
    void annulmentAndRebirthScreensRemoveOneTattooOrAll() throws Exception {
        for (String tattoo : List.of("wards", "attunement")) {
            game.run("give mo_mana:tattoo_of_" + tattoo);
            game.run("use");
        }
        game.run("give mo_mana:tattoo_of_annulment");
        // The annulment screen lists only the tattoos that were applied, plus Cancel.
        assertTrue(game.run("use").contains("[screen] Tattoo of Annulment [Attunement, Wards, Cancel]"));
        game.run("click Wards");
        // Picking Wards removes that one tattoo and keeps Attunement.
        assertEquals(List.of(0, 1), List.of(Tattoos.of(game.serverPlayer).count(TattooType.WARDS),
                Tattoos.of(game.serverPlayer).count(TattooType.ATTUNEMENT)));
        assertTrue(game.serverPlayer.method_6047().method_7960(), "the annulment is used up");
        game.run("give mo_mana:tattoo_of_rebirth");
        assertTrue(game.run("use").contains("[screen] Tattoo of Rebirth [Remove every tattoo, Cancel]"));
        game.run("click Remove every tattoo");
        assertEquals(0, Tattoos.of(game.serverPlayer).used());
    }

    @Test
    void hudEditorMovesTheBarAndTheLayoutIsReadOnTheNextStart() throws Exception {
        Path file = Platform.getConfigFolder().resolve("mo_mana-hud.json");
        try {
            // The bar's origin is taken at a width of 427, before the editor moves it.
            int left = ManaHudOverlay.originX(427);
            assertTrue(game.run("key edit_mana_hud").contains(
                    "[screen] Mana HUD Layout [Left, Up, Down, Right, Draw-key badge: On, Reset, Done]"));
            game.run("click Right");
            game.run("click Done");
            // Done closes the screen and writes x 0.05 to the layout file.
            assertTrue(game.client.field_1755 == null && Files.readString(file).contains("\"x\": 0.05"), Files.readString(file));
            // x is set to 0 in memory, so the later reading of 0.05 can only come from the file.
            ManaHudConfig.get().x = 0;
            ManaHudConfig.load();
            assertTrue(ManaHudConfig.get().x == 0.05 && ManaHudOverlay.originX(427) > left);
        } finally {
            // The file is deleted and the layout reloaded, so later tests draw the bar at its
            // default place.
            Files.deleteIfExists(file);
            ManaHudConfig.load();
        }
    }

    @Test
    void manaBarRuneCardAndConfigFollowTheServer() throws Exception {
        ManaData mana = ManaManager.of(game.serverPlayer);
        // A negative pool shows as a debt of the same amount.
        mana.setCurrentMana(-30);
        game.run("tick");
        hudShows("Debt 30");
        game.run("/mo_mana infinite @s true");
        game.run("tick");
        hudShows("Infinite");
        game.run("/mo_mana infinite @s false");

        game.run("/mo_mana runes lock @s ignite_a");
        game.run("key compose_spell");
        // With the first stroke locked, the card shows "?" and no Ignite line.
        assertTrue(game.lastHud.contains("?") && game.lastHud.stream().noneMatch(line -> line.startsWith("Ignite")), "the card: " + game.lastHud);
        game.run("/mo_mana runes unlock @s ignite");
        game.run("tick");
        hudShows("Ignite");
        // Below a full pool, a spell being composed holds the regen back.
        mana.setCurrentMana(50);
        game.run("tick");
        hudShows("50/100 (frozen)");

        game.quit();
        // While the game is quit the local config applies; rejoining the game makes the server's
        // config govern again.
        assertFalse(MoManaConfig.isServerAuthoritative(), "leaving restores the local config");
        game = TestGame.start(false);
        assertTrue(MoManaConfig.isServerAuthoritative(), "joining takes the server's");
    }

    @Test
    void aFreshStartsCardShowsTheStartingRunesAndTheFirstStrokeOfIgniteIsRecognised() throws Exception {
        // A fresh directory gives a new world whose player knows only the starting runes.
        game = TestGame.restart(true);
        game.run("key compose_spell");
        // The card turns on the wall clock between each family's known stroke and the next stroke's progress;
        // a family with no known stroke shows "?" alone.
        assertTrue(game.lastHud.containsAll(List.of("Ignite, first stroke", "Project, first stroke"))
                || game.lastHud.contains("B 0/100"), game.lastHud.toString());
        Play.draw(RuneDefinitions.IGNITE_A.activePattern().template());
        hudShows("Held: Ignite, first stroke");
    }

    @Test
    void aSummonedWizardsCastingCircleAndAnOverlayOnItAreDrawn() throws Exception {
        game.run("summon mo_mana:wizard 0.5 64 4.5");
        game.run("look 0.5 65 4.5");
        // The loop waits up to 40 ticks for the wizard's circle to appear in the frame.
        for (int i = 0; i < 40 && drawn("entity_translucent_cull") == 0; i++) {
            game.run("tick");
        }
        assertTrue(drawn("entity_translucent_cull") > 0, "another caster's circle: " + game.lastFrame);
        // No glint is drawn before the overlay command, so the later count comes from that command
        // alone.
        assertEquals(0, drawn("entity_glint"));
        game.run("/atlasvfx overlay glint target");
        assertTrue(drawn("entity_glint") > 0, "the glint on the wizard: " + game.lastFrame);
    }

    @Test
    void spellEffectsFromTheServerShowInTheWorldAndOnTheScreen() throws Exception {
        game.run("look 0.5 64 12.5");
        game.run("/mo_mana infinite @s true");
        game.run("/mo_mana cast ignite blast 100");
        game.run("tick 3");
        // One cast should put more than 100 emissive particles into a single frame.
        assertTrue(drawn("atlasvfx_world_emissive_particle") > 100, "the spell's effects: " + game.lastFrame);
        assertFalse(GroundEffects.fields(game.clientWorld).isEmpty(), "the burning ground");

        game.run("/mo_mana runes unlock @s all");
        game.run("key compose_spell");
        Play.draw(RuneDefinitions.IGNITE_A.activePattern().template());
        game.run("use 20");
        assertFalse(RuneSpells.of(game.clientWorld).isEmpty(), "the rune zone");

        // Under this config every cast past the pool strikes a catastrophe: the screen cracks, and 750 ms on the glass
        // breaks, its shards drawn straight from a built buffer.
        game.run("/mo_mana infinite @s false");
        // A chance of 1.0 and a curve scale of 0.01 make the cast of 130 from a 100-point pool
        // strike a catastrophe.
        TestGame.config("maxChance", "1.0", "curveScale", "0.01");
        game.run("/mo_mana cast extract nova 130");
        // The break waits on real time, not on ticks, so the test sleeps past the 750 ms mark
        // before drawing a frame.
        Thread.sleep(800);
        game.run("tick");
        assertTrue(drawn("immediate") > 0, "the shards: " + game.lastFrame);

        game.run("give mo_mana:tattoo_of_wards");
        game.run("use");
        // Switching to an outside view draws the player's own body, on which the tattoo glow
        // appears.
        game.run("key key.togglePerspective");
        assertTrue(drawn("entity_translucent_emissive") > 0, "the tattoos glow: " + game.lastFrame);
    }
}
