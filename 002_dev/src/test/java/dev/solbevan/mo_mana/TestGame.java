package dev.solbevan.mo_mana;

import host.Game;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The one game every test of this JVM plays in: the host keeps static state, so it starts once. */
public final class TestGame {
    private static Game game;

    private TestGame() {
    }

    public static synchronized Game game() throws Exception {
        if (game == null) {
            // atlasvfx's first-join appearance prompt would open a screen mid-test and take the clicks.
            Path config = Path.of("target", "test-game", "config", "atlasvfx.json");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "{\"promptOnFirstJoin\": false}");
            game = new Game(Path.of("target", "test-game"));
            game.run("");
        }
        return game;
    }

    /** Plays a line and keeps only the chat lines it printed. */
    public static List<String> chat(String line) throws Exception {
        return game().run(line).stream().filter(l -> l.startsWith("[chat] ")).map(l -> l.substring(7)).toList();
    }
}
