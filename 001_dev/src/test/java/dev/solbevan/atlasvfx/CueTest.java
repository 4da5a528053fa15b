/*
 * Checks that FxEmitter cues sent from the server world start effects on the client. A nova cue
 * and a circle telegraph three blocks from the player become two FxWorld shapes, and a tick draws
 * world glow. An unknown cue id and a nova 500 blocks away add nothing. FxWorld is cleared before
 * and after so the counts start from zero.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.atlasvfx.cue.FxCueArgs;
import dev.solbevan.atlasvfx.cue.FxCues;
import dev.solbevan.atlasvfx.cue.FxEmitter;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import host.Game;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;

class CueTest {
    @Test
    void cuesSentByTheServerStartTheirEffectOnNearbyClients() throws Exception {
        Game game = TestGame.game();
        FxWorld.get().clear();
        // Three blocks along x from the player.
        class_243 near = game.player.method_19538().method_1031(3, 0, 0);
        try {
            FxEmitter.emit(game.serverWorld, FxCues.NOVA, FxCueArgs.at(FxCues.DANGER, near, 3f, 1, 7L));
            FxEmitter.telegraph(game.serverWorld, new TelegraphArea.Circle(near, 3f), 20, FxCues.DANGER);
            assertEquals(2, TestGame.shapes());
            game.run("tick");
            assertTrue(game.lastFrame.containsKey("atlasvfx_world_glow"), game.lastFrame.toString());
            FxEmitter.emit(game.serverWorld, class_2960.method_60655("atlasvfx", "no_such_cue"),
                    FxCueArgs.at(FxCues.DANGER, near, 3f, 1, 7L));
            // 500 blocks further along x, well away from the player.
            FxEmitter.emit(game.serverWorld, FxCues.NOVA, FxCueArgs.at(FxCues.DANGER, near.method_1031(500, 0, 0), 3f, 1, 7L));
            // Still the two shapes from above: neither the unknown id nor the far cue added one.
            assertEquals(2, TestGame.shapes());
        } finally {
            FxWorld.get().clear();
        }
    }
}
