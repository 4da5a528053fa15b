package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.atlasvfx.cue.FxCueArgs;
import dev.solbevan.atlasvfx.cue.FxCuePayload;
import dev.solbevan.atlasvfx.cue.FxCues;
import dev.solbevan.atlasvfx.cue.FxEmitter;
import dev.solbevan.atlasvfx.cue.TelegraphPayload;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;
import host.Game;
import java.util.List;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import org.junit.jupiter.api.Test;

class CueTest {
    @Test
    void cuesSentByTheServerStartTheirEffectOnNearbyClients() throws Exception {
        Game game = TestGame.game();
        FxWorld.get().clear();
        class_243 near = game.player.method_19538().method_1031(3, 0, 0);
        try {
            FxEmitter.emit(game.serverWorld, FxCues.NOVA, FxCueArgs.at(FxCues.DANGER, near, 3f, 1, 7L));
            FxEmitter.telegraph(game.serverWorld, new TelegraphArea.Circle(near, 3f), 20, FxCues.DANGER);
            assertEquals(2, TestGame.shapes());
            game.run("tick");
            assertTrue(game.lastFrame.containsKey("atlasvfx_world_glow"), game.lastFrame.toString());
            FxEmitter.emit(game.serverWorld, class_2960.method_60655("atlasvfx", "no_such_cue"),
                    FxCueArgs.at(FxCues.DANGER, near, 3f, 1, 7L));
            FxEmitter.emit(game.serverWorld, FxCues.NOVA, FxCueArgs.at(FxCues.DANGER, near.method_1031(500, 0, 0), 3f, 1, 7L));
            assertEquals(2, TestGame.shapes());
        } finally {
            FxWorld.get().clear();
        }
    }

    @Test
    void cueAndTelegraphPayloadsRoundTripThroughTheirCodecs() {
        class_9129 buffer = new class_9129();
        FxCuePayload cue = new FxCuePayload(FxCues.SLASH, FxCueArgs.cone(FxCues.WARNING, new class_243(1.5, 64, -2),
                new class_243(0, 0, 1), 70f, 3f, 2, 42L).following(12));
        FxCuePayload.CODEC.encode(buffer, cue);
        assertEquals(cue.toString(), FxCuePayload.CODEC.decode(buffer).toString());
        class_243 at = new class_243(-8.25, 70, 3.5);
        for (TelegraphArea area : List.of(new TelegraphArea.Circle(at, 3.5f), new TelegraphArea.Ring(at, 2f, 5f),
                new TelegraphArea.Cone(at, 90f, 7f, 40f), new TelegraphArea.Line(at, -45f, 10f, 1.25f))) {
            TelegraphPayload telegraph = new TelegraphPayload(area, TelegraphTiming.starting(1000L, 40, 8),
                    FxCues.DANGER, 0xFF4020);
            TelegraphPayload.CODEC.encode(buffer, telegraph);
            assertEquals(telegraph.toString(), TelegraphPayload.CODEC.decode(buffer).toString());
        }
    }
}
