package dev.solbevan.atlasvfx.appearance;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Which appearances a player may wear, decided on the server.
 *
 * <p>One advancement per character under {@code data/&lt;namespace&gt;/atlasvfx_unlocks/}, named
 * after the appearance it guards:
 *
 * <pre>
 * data/atlasvfx/atlasvfx_unlocks/founders.json  ->  {"advancement":"atlasvfx:appearances/founders"}
 * </pre>
 *
 * <p>An appearance with no entry is open to everyone. So is one whose advancement does not
 * exist; that is reported once in the log.
 */
public final class AppearanceUnlocks {

    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");

    static final String FOLDER = "atlasvfx_unlocks";

    /** Replaced wholesale on reload, so readers need no lock. */
    private static volatile Map<class_2960, class_2960> requirements = Map.of();

    /** Missing advancements already reported, so a typo is logged once rather than every check. */
    private static final Set<class_2960> REPORTED = new HashSet<>();

    private AppearanceUnlocks() {}

    /** The advancement each locked appearance needs, for the sync to the client. */
    public static Map<class_2960, class_2960> requirements() {
        return requirements;
    }

    /** The advancement guarding this appearance, or null when anyone may wear it. */
    public static @Nullable class_2960 requirement(class_2960 appearance) {
        return requirements.get(appearance);
    }

    /**
     * Whether the player has earned this appearance.
     *
     * @return true if the player holds its advancement, the appearance has no requirement, or
     *     its advancement does not exist
     */
    public static boolean unlocked(class_3222 player, class_2960 appearance) {
        var advancement = requirements.get(appearance);
        if (advancement == null) {
            return true;
        }

        var server = player.method_5682();
        // Without a server the advancement cannot be looked up, and the appearance counts as
        // unlocked, the same as for a missing advancement.
        var entry = server == null ? null : server.method_3851().method_12896(advancement);
        if (entry == null) {
            // Never make a character unwearable over a bad path in a data file - but do say so
            // once, or the typo goes unfixed.
            synchronized (REPORTED) {
                if (REPORTED.add(advancement)) {
                    LOGGER.warn("AtlasVFX: appearance {} is unlocked by {}, which does not exist; "
                        + "it is left unlocked", appearance, advancement);
                }
            }
            return true;
        }

        // The player's progress for the advancement decides the unlock.
        return player.method_14236().method_12882(entry).method_740();
    }

    /** The locked appearances this player has unlocked. */
    public static Set<class_2960> unlockedBy(class_3222 player) {
        var unlocked = new HashSet<class_2960>();
        // Only appearances with a requirement are checked; open ones are never in this set.
        for (var appearance : requirements.keySet()) {
            if (unlocked(player, appearance)) {
                unlocked.add(appearance);
            }
        }
        return unlocked;
    }

    /** Whether an advancement grants anything, so its completion is worth re-syncing. */
    static boolean unlocksAnything(class_2960 advancement) {
        // A linear scan over the values; called on every advancement a player earns.
        return requirements.containsValue(advancement);
    }

    public static void reload(class_3300 manager) {
        var next = new HashMap<class_2960, class_2960>();

        for (var entry : manager.method_14488(FOLDER, id -> id.method_12832().endsWith(".json"))
                .entrySet()) {
            var file = entry.getKey();
            var path = file.method_12832();
            // Strips the folder and the ".json" suffix: "atlasvfx_unlocks/founders.json" gives
            // "founders", in the file's namespace.
            var appearance = class_2960.method_60655(file.method_12836(),
                path.substring(FOLDER.length() + 1, path.length() - ".json".length()));

            try (Reader reader = entry.getValue().method_43039()) {
                next.put(appearance, parse(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception exception) {
                LOGGER.warn("AtlasVFX could not read appearance unlock {}: {}",
                    file, exception.toString());
            }
        }

        // Built fully, then swapped in one volatile write, so a reader sees the old map or the new
        // one, never a half-built one.
        requirements = Map.copyOf(next);
        synchronized (REPORTED) {
            // Missing advancements are reported again after a reload.
            REPORTED.clear();
        }
    }

    static class_2960 parse(JsonObject json) {
        // Throws if "advancement" is missing or not a string; reload catches that and skips the
        // file.
        return class_2960.method_60654(json.get("advancement").getAsString());
    }
}
