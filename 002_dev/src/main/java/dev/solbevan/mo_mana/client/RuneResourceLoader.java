/*
 * Registers a reload listener that, on each reload, lists every .json file under rune_patterns in
 * all namespaces, reads its points array into RunePoints and registers a RunePattern built from
 * them. Each file gets its own try block, so a malformed file is logged with its name and skipped
 * while the others still load.
 */
package dev.solbevan.mo_mana.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.architectury.registry.ReloadListenerRegistry;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

/**
 * Lets resource packs redraw glyphs: on every client resource reload, each
 * {@code assets/<namespace>/rune_patterns/<path>.json} holding {@code {"points": [[x, y], ...]}}
 * (0..1, in drawing order) replaces the pattern {@code <namespace>:<path>}.
 */
public final class RuneResourceLoader {
    private static final String FOLDER = "rune_patterns";

    private RuneResourceLoader() {
    }

    public static void register() {
        ReloadListenerRegistry.register(class_3264.field_14188, (class_4013) RuneResourceLoader::reload);
    }

    private static void reload(class_3300 manager) {
        var files = manager.method_14488(FOLDER, id -> id.method_12832().endsWith(".json"));
        for (var entry : files.entrySet()) {
            class_2960 file = entry.getKey();
            String path = file.method_12832();
            class_2960 id = class_2960.method_60655(file.method_12836(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = entry.getValue().method_43039()) {
                List<RunePoint> template = new ArrayList<>();
                for (JsonElement point : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("points")) {
                    // Only the first two entries of each point are read; a shorter or non-numeric
                    // point throws, and the catch below skips the whole file.
                    template.add(new RunePoint(point.getAsJsonArray().get(0).getAsDouble(),
                            point.getAsJsonArray().get(1).getAsDouble()));
                }
                RunePatternRegistry.register(RunePattern.of(id, template));
            } catch (Exception e) {
                MoMana.LOGGER.warn("Could not read rune pattern {}: {}", file, e.toString());
            }
        }
    }
}
