package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import host.Game;
import java.util.List;
import org.junit.jupiter.api.Test;

class SessionTest {
    @Test
    void quittingAndJoiningClearCharacterEffectsAttachmentsAndWorldEffects() throws Exception {
        Game game = TestGame.game();
        try {
            for (Runnable event : List.<Runnable>of(
                    () -> ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(game.player),
                    () -> ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(game.player))) {
                game.run("/atlasvfx overlay glint");
                game.run("/atlasvfx aura");
                game.run("/atlasvfx slash");
                assertTrue(TestGame.shapes() > 1 && FxAttachments.get().size() == 1);
                event.run();
                assertEquals(CharacterEffect.NONE, CharacterEffects.get(game.player.method_5628()));
                assertEquals(0, FxAttachments.get().size());
                assertEquals(0, TestGame.shapes());
            }
        } finally {
            // The quit also dropped the client's appearance state: the server's join sync brings it back.
            PlayerEvent.PLAYER_JOIN.invoker().join(game.serverPlayer);
        }
    }
}
