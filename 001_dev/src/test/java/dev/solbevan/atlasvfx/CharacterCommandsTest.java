/*
 * Runs the aura, overlay and look commands on the shared game and checks the state they leave in
 * FxAttachments and CharacterEffects, along with the layers the last frame drew. The first test
 * covers one aura replacing another, aura off, and the target form failing with nothing under the
 * crosshair. The second checks that look off drops only the substitution, while overlay off brings
 * the effect back to CharacterEffect.NONE.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import host.Game;
import java.util.List;
import org.junit.jupiter.api.Test;

class CharacterCommandsTest {
    @Test
    void anEntityWearsAtMostOneAuraAndTargetNeedsSomethingUnderTheCrosshair() throws Exception {
        Game game = TestGame.game();
        // The player's id, which both registries below are looked up by.
        int me = game.player.method_5628();
        game.run("/atlasvfx aura");
        // The second aura replaces the first instead of stacking, so the count stays at one.
        game.run("/atlasvfx aura embers scaled #FF0000");
        assertEquals(1, FxAttachments.get().of(me).size());
        assertTrue(FxAttachments.get().of(me).get(0).showing());
        assertTrue(game.lastFrame.containsKey("atlasvfx_world_glow"), game.lastFrame.toString());
        game.run("/atlasvfx aura off");
        assertEquals(List.of(), FxAttachments.get().of(me));
        // Aims where the target form finds nothing and so fails.
        game.run("look 0.5 64 30");
        assertEquals(List.of("[failure] Nothing under the crosshair"), game.run("/atlasvfx aura target"));
    }

    @Test
    void overlayAndLookChangeThePlayersEffectAndOffRevertsThem() throws Exception {
        Game game = TestGame.game();
        int me = game.player.method_5628();
        game.run("key key.togglePerspective");
        try {
            game.run("/atlasvfx overlay glint pulse");
            game.run("/atlasvfx look endsky overdraw");
            CharacterEffect effect = CharacterEffects.get(me);
            // Two option words, glint and pulse, give two overlays.
            assertEquals(2, effect.overlays().size());
            assertEquals(CharacterEffect.Mode.OVERDRAW, effect.mode());
            assertTrue(game.lastFrame.keySet().containsAll(List.of("entity_glint", "eyes", "end_portal")),
                    game.lastFrame.toString());
            game.run("/atlasvfx look off");
            assertNull(CharacterEffects.get(me).substitution());
            // Look off clears the substitution but leaves the overlays equal to what they were.
            assertEquals(effect.overlays(), CharacterEffects.get(me).overlays());
            game.run("/atlasvfx overlay off");
            // With both removed the entry equals NONE itself.
            assertEquals(CharacterEffect.NONE, CharacterEffects.get(me));
            assertFalse(game.lastFrame.containsKey("entity_glint") || game.lastFrame.containsKey("end_portal"));
        } finally {
            game.run("key key.togglePerspective");
            game.run("key key.togglePerspective");
        }
    }
}
