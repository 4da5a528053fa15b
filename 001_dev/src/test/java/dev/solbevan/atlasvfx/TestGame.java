package dev.solbevan.atlasvfx;

import host.Game;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

/** The one game every test of this JVM plays in: the host keeps static state, so it starts once. */
final class TestGame {
    /** The game's directory; a new one for each run of the tests, so the first start is a fresh one. */
    static final Path DIR = Path.of("target", "test-game", UUID.randomUUID().toString());
    private static Game game;

    private TestGame() {
    }

    static synchronized Game game() throws Exception {
        if (game == null) {
            // No first-join prompt popping up in the middle of other tests; AppearanceTest turns it on.
            config(true, false);
            game = new Game(DIR);
            game.run("");
        }
        return game;
    }

    /** Quits and starts again on the same directory, which reads back what the quit saved; the tests go on in it. */
    static synchronized Game restart() throws Exception {
        game().quit();
        game = new Game(DIR);
        game.run("");
        return game;
    }

    /** Writes the game's config/atlasvfx.json and, once the game runs, reloads it. */
    static void config(boolean appearancesEnabled, boolean promptOnFirstJoin) throws IOException {
        Path file = DIR.resolve("config").resolve("atlasvfx.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"appearancesEnabled\": " + appearancesEnabled
                + ", \"promptOnFirstJoin\": " + promptOnFirstJoin + "}");
        if (game != null) {
            AtlasVfxConfig.load();
        }
    }

    /** How many shapes FxWorld is running. */
    static int shapes() throws ReflectiveOperationException {
        Field shapes = FxWorld.class.getDeclaredField("shapes");
        shapes.setAccessible(true);
        return ((List<?>) shapes.get(FxWorld.get())).size();
    }

    /** Vertices drawn in the last frame, all layers together. */
    static int drawn() throws Exception {
        return game().lastFrame.values().stream().mapToInt(Integer::intValue).sum();
    }
}
