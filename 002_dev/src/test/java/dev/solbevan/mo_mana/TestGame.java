package dev.solbevan.mo_mana;

import dev.architectury.platform.Platform;
import host.Game;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

/** The one game every test of this JVM plays in: the host keeps static state, so it starts once. */
public final class TestGame {
    private static Game game;
    /** The game's directory; a new one for each run of the tests, so the first start is a fresh one. */
    private static Path dir = fresh();

    private TestGame() {
    }

    public static synchronized Game game() throws Exception {
        if (game == null) {
            // atlasvfx's first-join appearance prompt would open a screen mid-test and take the clicks.
            Path config = dir.resolve("config").resolve("atlasvfx.json");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "{\"promptOnFirstJoin\": false}");
            game = new Game(dir);
            game.run("");
        }
        return game;
    }

    /** Quits and starts again, on the same directory (which reads back what the quit saved) or a fresh one; the tests go on in it. */
    public static synchronized Game restart(boolean fresh) throws Exception {
        game().quit();
        return start(fresh);
    }

    /** Starts again after a quit, on the same directory or a fresh one. */
    public static synchronized Game start(boolean fresh) throws Exception {
        dir = fresh ? fresh() : dir;
        game = new Game(dir);
        game.run("");
        return game;
    }

    private static Path fresh() {
        return Path.of("target", "test-game", UUID.randomUUID().toString());
    }

    /** Sets these keys of mo_mana's config file to these values (key, value, ...), as an operator edits it, and reloads it. */
    public static List<String> config(String... keysAndValues) throws Exception {
        Path file = Platform.getConfigFolder().resolve("mo_mana.json");
        String json = Files.readString(file);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json = json.replaceFirst("\"" + keysAndValues[i] + "\": [^,\\n]+", "\"" + keysAndValues[i] + "\": " + keysAndValues[i + 1]);
        }
        Files.writeString(file, json);
        return chat("/mo_mana config reload");
    }

    /** Plays a line and keeps only the chat lines it printed. */
    public static List<String> chat(String line) throws Exception {
        return game().run(line).stream().filter(l -> l.startsWith("[chat] ")).map(l -> l.substring(7)).toList();
    }
}
