/*
 * Starts an overlay, an aura and a slash, then restarts the shared game on the same directory and
 * checks that none of them carries over: the player's effect is NONE, there are no attachments and
 * FxWorld runs no shapes.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import host.Game;
import org.junit.jupiter.api.Test;

class SessionTest {
    @Test
    void quittingAndJoiningClearCharacterEffectsAttachmentsAndWorldEffects() throws Exception {
        Game game = TestGame.game();
        game.run("/atlasvfx overlay glint");
        game.run("/atlasvfx aura");
        game.run("/atlasvfx slash");
        assertTrue(TestGame.shapes() > 1 && FxAttachments.get().size() == 1);
        // Quit and start again: nothing of the last session is carried over.
        game = TestGame.restart();
        // Looked up by the id of the player in the new game.
        assertEquals(CharacterEffect.NONE, CharacterEffects.get(game.player.method_5628()));
        assertEquals(0, FxAttachments.get().size());
        assertEquals(0, TestGame.shapes());
    }
}
