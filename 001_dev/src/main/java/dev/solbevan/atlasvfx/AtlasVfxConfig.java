package dev.solbevan.atlasvfx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent configuration stored at config/atlasvfx.json. A missing file is written with the
 * defaults; a missing key keeps its default.
 */
public final class AtlasVfxConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");

    /** Pretty printing keeps the file readable and editable by hand. */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static AtlasVfxConfig INSTANCE = new AtlasVfxConfig();

    /** Whether players may choose an appearance at all. */
    public boolean appearancesEnabled = true;
    /** Whether a player who never chose is offered the appearance screen on their first join. */
    public boolean promptOnFirstJoin = true;

    public static boolean appearancesEnabled() {
        return INSTANCE.appearancesEnabled;
    }

    public static boolean promptOnFirstJoin() {
        return INSTANCE.promptOnFirstJoin;
    }

    private static Path path() {
        return Platform.getConfigFolder().resolve("atlasvfx.json");
    }

    public static void load() {
        Path file = path();
        try {
            if (Files.exists(file)) {
                AtlasVfxConfig loaded = GSON.fromJson(Files.readString(file), AtlasVfxConfig.class);
                // Gson gives null for an empty file, which keeps the defaults.
                if (loaded != null) INSTANCE = loaded;
            } else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(INSTANCE));
            }
        } catch (Exception e) {
            // An unreadable file is left on disk untouched and the defaults apply.
            LOGGER.error("Failed to read {}; falling back to defaults.", file, e);
            INSTANCE = new AtlasVfxConfig();
        }
    }
}
