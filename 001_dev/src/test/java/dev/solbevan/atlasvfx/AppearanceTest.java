/*
 * Drives the shared test game through the appearance features. It checks that the first-join
 * prompt appears once, and that a chosen appearance is saved, synced on the next start and then
 * cleared. It also checks the key's message when the server turns appearances off, and that the
 * chosen model replaces the player's body in a drawn frame. Each test that rewrites the config
 * through TestGame.config puts back appearancesEnabled true and promptOnFirstJoin false in a
 * finally, and the last test restores Default, so later tests in the same JVM find the usual
 * setup.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.solbevan.atlasvfx.appearance.AppearanceClient;
import dev.solbevan.atlasvfx.appearance.Appearances;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import host.Game;
import java.util.List;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;

class AppearanceTest {
    /**
     * The output of one opening of the appearance screen; the same string is expected from the
     * first-join prompt and from the key, so both open the same screen.
     */
    private static final String SCREEN =
            "[screen] Appearance [Selected: Default, Selected: Champion, Selected: Knight, Done, Cancel]";

    @Test
    void firstJoinPromptsOnceAndAChosenUnlockedAppearanceIsSavedAndSynced() throws Exception {
        Game game;
        class_2960 knight = class_2960.method_60655("testfx", "knight");
        // Written before the restart so that start reads the prompt as on.
        TestGame.config(true, true);
        try {
            // The start's own tick and 38 more: the prompt comes on the 40th tick after joining.
            game = TestGame.restart();
            assertEquals(List.of(), game.run("tick 38"));
            assertEquals(List.of(SCREEN), game.run("tick"));
            game.run("click Cancel");
            // The prompted mark was saved with the world on quit, so the next start does not prompt.
            game = TestGame.restart();
            // Forty ticks reach past the tick the prompt came on above, so an empty result shows
            // it was not repeated.
            assertEquals(List.of(), game.run("tick 40"));
        } finally {
            // Turns the prompt back off even when an assertion above fails.
            TestGame.config(true, false);
        }
        assertEquals(List.of(SCREEN), game.run("key key.atlasvfx.appearance"));
        game.run("click Champion");
        game.run("click Done");
        // Done after Champion leaves the client with no choice, so that pick was not kept; Knight
        // below is.
        assertNull(AppearanceClient.choiceOf(game.player));
        game.run("click Knight");
        game.run("click Done");
        // The next start's join sends the full sync from the world's saved data.
        game = TestGame.restart();
        assertEquals(knight, AppearanceClient.choiceOf(game.player));
        // assertSame checks identity: the player's effects hold the very replacement object the
        // appearance registry gives for the knight.
        assertSame(Appearances.get(knight).replacement(), CharacterEffects.of(game.player).replacement());
        game.run("key key.atlasvfx.appearance");
        game.run("click Default");
        game.run("click Done");
        // Choosing Default clears the choice to null instead of storing an id.
        assertNull(AppearanceClient.choiceOf(game.player));
    }

    @Test
    void theKeySaysSoWhenTheServerTurnsAppearancesOff() throws Exception {
        // Appearances off; the finally turns them back on and restarts so later tests begin in a
        // game that started with them enabled.
        TestGame.config(false, false);
        try {
            // The key yields one action-bar line instead of the screen.
            assertEquals(List.of("[action bar] Appearances are turned off on this server"),
                    TestGame.restart().run("key key.atlasvfx.appearance"));
        } finally {
            TestGame.config(true, false);
            TestGame.restart();
        }
    }

    @Test
    void aChosenAppearanceIsDrawnInPlaceOfThePlayerInThirdPerson() throws Exception {
        Game game = TestGame.game();
        game.run("key key.atlasvfx.appearance");
        game.run("click Knight");
        game.run("click Done");
        // Presses the perspective key as long as this client option check returns true, whatever
        // earlier tests left it at.
        while (game.client.field_1690.method_31044().method_31034()) {
            game.run("key key.togglePerspective");
        }
        try {
            game.run("tick");
            // The knight's one cube, 24 vertices, is all the player's body draws: the skin is hidden behind it.
            assertEquals(24, game.lastFrame.get("entity_cutout_no_cull"), game.lastFrame.toString());
        } finally {
            // Puts the player back to Default so tests sharing this game draw the plain skin.
            game.run("key key.atlasvfx.appearance");
            game.run("click Default");
            game.run("click Done");
        }
    }
}
