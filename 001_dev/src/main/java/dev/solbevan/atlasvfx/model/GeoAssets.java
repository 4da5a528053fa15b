package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Geo models and animation files read from the client resources on first use and kept until the
 * next resource reload. A file that is missing or unreadable is logged once and stays absent.
 */
public final class GeoAssets {
    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");

    private static final Map<class_2960, Optional<BakedGeo>> MODELS = new HashMap<>();
    private static final Map<class_2960, Optional<Map<String, GeoAnimationState.Clip>>> ANIMATIONS = new HashMap<>();

    private GeoAssets() {
    }

    /** The baked model of a {@code .geo.json} resource, or null when it cannot be read. */
    public static @Nullable BakedGeo model(class_2960 geo) {
        return MODELS.computeIfAbsent(geo, id -> read(id, json -> GeoBaker.bake(GeoModel.parse(json)))).orElse(null);
    }

    /** The clips of an animation file, or null for no file or one that cannot be read. */
    public static @Nullable Map<String, GeoAnimationState.Clip> animations(@Nullable class_2960 file) {
        if (file == null) return null;
        return ANIMATIONS.computeIfAbsent(file, id -> read(id, GeoAnimationState::parse)).orElse(null);
    }

    /** Forgets every model and animation, and every entity's clip clock with them. */
    public static void clear() {
        MODELS.clear();
        ANIMATIONS.clear();
        Replacements.clearStates();
    }

    private static <T> Optional<T> read(class_2960 id, Function<JsonObject, T> parse) {
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(id);
        if (resource.isEmpty()) {
            LOGGER.warn("AtlasVFX found no resource {}", id);
            return Optional.empty();
        }
        try (Reader reader = resource.get().method_43039()) {
            return Optional.of(parse.apply(JsonParser.parseReader(reader).getAsJsonObject()));
        } catch (Exception exception) {
            LOGGER.warn("AtlasVFX could not read {}: {}", id, exception.toString());
            return Optional.empty();
        }
    }
}
