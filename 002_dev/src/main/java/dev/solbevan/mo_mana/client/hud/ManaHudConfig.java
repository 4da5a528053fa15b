package dev.solbevan.mo_mana.client.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.MoMana;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The client's own HUD layout, kept in {@code config/mo_mana-hud.json} apart from the mod config
 * (which a server may replace): where the mana bar sits, as fractions of the free screen space
 * (0 = left/top edge, 1 = right/bottom edge), and whether the draw-key badge shows.
 */
public final class ManaHudConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final double DEFAULT_X = 0.0D;
    public static final double DEFAULT_Y = 0.0D;

    private static ManaHudConfig instance = new ManaHudConfig();

    public double x = DEFAULT_X;
    public double y = DEFAULT_Y;
    public boolean showDrawKeyBadge = true;

    public static ManaHudConfig get() {
        return instance;
    }

    private static Path path() {
        return Platform.getConfigFolder().resolve("mo_mana-hud.json");
    }

    /** Reads the saved layout; a missing or unreadable file leaves the defaults. */
    public static void load() {
        instance = new ManaHudConfig();
        Path file = path();
        if (!Files.exists(file)) {
            return;
        }
        try {
            ManaHudConfig loaded = GSON.fromJson(Files.readString(file), ManaHudConfig.class);
            if (loaded != null) {
                loaded.x = clamp(loaded.x);
                loaded.y = clamp(loaded.y);
                instance = loaded;
            }
        } catch (IOException | RuntimeException e) {
            MoMana.LOGGER.warn("Could not read the HUD layout; using the defaults.", e);
        }
    }

    public static void save() {
        try {
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(instance));
        } catch (IOException e) {
            MoMana.LOGGER.warn("Could not save the HUD layout.", e);
        }
    }

    /** Positions are fractions; NaN or anything outside 0..1 is brought back on screen. */
    public static double clamp(double value) {
        return Double.isNaN(value) ? 0.0D : Math.max(0.0D, Math.min(1.0D, value));
    }
}
