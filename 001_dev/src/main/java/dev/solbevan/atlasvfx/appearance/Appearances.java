package dev.solbevan.atlasvfx.appearance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.solbevan.atlasvfx.character.BodyPart;
import dev.solbevan.atlasvfx.model.ClipAnimator;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The appearances every player can choose between.
 *
 * <p>Two sources; a registered one wins over a loaded one with the same id:
 * <ol>
 *   <li>the appearances {@link Appearances#register registered} from code;</li>
 *   <li>the JSON files under {@code data/&lt;namespace&gt;/atlasvfx_appearances/}, whose id is
 *       the file's namespace and its path inside that folder.</li>
 * </ol>
 *
 * <p>Defining one is a small JSON file: which geo model, which texture, which pieces of the player
 * it hides.
 *
 * <pre>
 * {
 *   "geo": "entities/models/fightmaster_v1.geo.json",
 *   "animations": "entities/models/fightmaster.animation.json",
 *   "texture": "entities/textures/fightmaster_v1.png",
 *   "keep_skin": true
 * }
 * </pre>
 *
 * <p>{@code geo}, {@code texture} and the id itself are resource paths in the same namespace/path
 * form Minecraft uses everywhere else. Only {@code geo} and {@code texture} are required.
 */
public final class Appearances {

    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");

    static final String FOLDER = "atlasvfx_appearances";

    private static volatile Map<class_2960, Appearance> registered = Map.of();

    private static volatile Map<class_2960, Appearance> loaded = Map.of();

    private Appearances() {}

    /**
     * Registers an appearance from code. It takes precedence over a data-loaded appearance with
     * the same id, and a later registration with the same id replaces an earlier one.
     */
    public static synchronized void register(Appearance appearance) {
        // Copy on write: readers of the volatile map never see it change, and synchronized keeps
        // two registrations from losing each other.
        var next = new HashMap<>(registered);
        next.put(appearance.id(), appearance);
        registered = Map.copyOf(next);
    }

    public static @Nullable Appearance get(@Nullable class_2960 id) {
        if (id == null) {
            return null;
        }
        var builtIn = registered.get(id);
        // A registered appearance shadows a loaded one with the same id.
        return builtIn != null ? builtIn : loaded.get(id);
    }

    public static List<Appearance> all() {
        var all = new HashMap<>(loaded);
        // Registered entries are put last so they overwrite loaded ones with the same id.
        all.putAll(registered);

        var list = new ArrayList<>(all.values());
        // Sorted by display name, with the id string breaking ties, so the order is stable when
        // names repeat.
        list.sort(Comparator.comparing((Appearance appearance) -> appearance.name().getString())
            .thenComparing(appearance -> appearance.id().toString()));
        return list;
    }

    public static void reload(class_3300 manager) {
        var next = new HashMap<class_2960, Appearance>();

        for (var entry : manager.method_14488(FOLDER, id -> id.method_12832().endsWith(".json"))
                .entrySet()) {
            var file = entry.getKey();

            var path = file.method_12832();
            var id = class_2960.method_60655(file.method_12836(),
                path.substring(FOLDER.length() + 1, path.length() - ".json".length()));

            try (Reader reader = entry.getValue().method_43039()) {
                next.put(id, parse(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception exception) {
                LOGGER.warn("AtlasVFX could not read appearance {}: {}", file, exception.toString());
            }
        }

        // A reload replaces all loaded appearances at once; registered ones are kept, since they
        // live in their own map.
        loaded = Map.copyOf(next);
    }

    public static Appearance parse(class_2960 id, JsonObject json) {
        // geo and texture are required; a missing key throws, and reload logs and skips that file.
        var geo = class_2960.method_60654(json.get("geo").getAsString());
        var texture = class_2960.method_60654(json.get("texture").getAsString());
        var animations = json.has("animations")
            ? class_2960.method_60654(json.get("animations").getAsString())
            : null;

        var parts = parts(json);

        var clips = json.has("clips") ? ClipAnimator.parse(json.getAsJsonObject("clips")) : null;

        // `animated` posing needs clips; without them the model follows the body.
        var posing = ModelReplacement.Posing.FOLLOW_BODY;
        // The value is compared ignoring case; any other value, or clips missing, falls back to
        // FOLLOW_BODY.
        if (json.has("posing") && json.get("posing").getAsString().equalsIgnoreCase("animated")
                && clips != null) {
            posing = ModelReplacement.Posing.ANIMATED;
        }

        var replacement = new ModelReplacement(geo, texture, animations, posing, clips, parts, true);
        return new Appearance(id, text(json.get("name"), id.toString()),
            json.has("description") ? text(json.get("description"), "") : null, replacement);
    }

    /**
     * The body parts the model hides: the {@link BodyPart#WORN worn} ones by default, or skin,
     * arm and every part listed under {@code hides}. {@code keep_skin} shows skin and arm again.
     */
    private static Set<BodyPart> parts(JsonObject json) {
        Set<BodyPart> parts = EnumSet.copyOf(BodyPart.WORN);

        if (json.has("hides")) {
            // A hides list replaces the default rather than adding to it; skin and arm are always
            // included.
            parts = EnumSet.of(BodyPart.SKIN, BodyPart.ARM);
            for (var part : json.getAsJsonArray("hides")) {
                // An unknown part name throws IllegalArgumentException from valueOf, and the whole
                // file is skipped.
                parts.add(BodyPart.valueOf(part.getAsString().toUpperCase(Locale.ROOT)));
            }
        }

        if (json.has("keep_skin") && json.get("keep_skin").getAsBoolean()) {
            // Applied after hides, so keep_skin wins even when hides lists skin or arm.
            parts.remove(BodyPart.SKIN);
            parts.remove(BodyPart.ARM);
        }

        return parts;
    }

    private static class_2561 text(@Nullable JsonElement json, String fallback) {
        var value = json == null ? fallback : json.getAsString();
        // The value is used as the translation key and as its own fallback, so a plain name shows
        // as written.
        return class_2561.method_48321(value, value);
    }
}
