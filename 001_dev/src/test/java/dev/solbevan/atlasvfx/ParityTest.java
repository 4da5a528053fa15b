package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** /atlasvfx parity runs on atlasvfx's mixins: the render seam records the layers, the accessors read their phases. */
class ParityTest {
    @Test
    void parityCapturesTheLayersThePlayerIsDrawnWith() throws Exception {
        Game game = TestGame.game();
        while (game.client.field_1690.method_31044().method_31034()) {
            game.run("key key.togglePerspective");
        }

        List<String> out = game.run("/atlasvfx parity self");
        String all = String.join("\n", out);
        assertTrue(out.get(0).startsWith("[chat] Capturing Player"), all);
        assertTrue(all.contains("[chat] Parity: minecraft:player (entity)"), all);
        // Name, texture and the solid reason come from the layer's phases, read through the accessors.
        assertTrue(all.matches("(?s).*SURFACE model class_1007: entity_cutout_no_cull \\S+\\.png \\(\\d+, solid or cut-out\\).*"), all);

        String saved = out.stream().filter(line -> line.startsWith("[chat] Saved ")).findFirst().orElseThrow();
        Path report = TestGame.DIR.resolve("atlasvfx").resolve("parity").resolve(saved.substring("[chat] Saved ".length()));
        assertTrue(Files.readString(report).contains("\"layerName\": \"entity_cutout_no_cull\""), report.toString());
    }
}
