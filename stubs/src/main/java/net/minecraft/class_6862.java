// Stand-in for Minecraft's class_6862 (a tag key: a named group of registry entries, e.g. blocks, fluids or damage types); only what this project uses. Tags made with method_40092 also hold what the data files data/<namespace>/tags/<registry>/<name>.json on the class path list.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class class_6862<T> {
    private static final Map<class_6862<?>, Set<class_2960>> LISTED = new HashMap<>();

    private final class_2960 registry;
    private final class_2960 id;

    public class_6862(class_2960 id) {
        this(null, id);
    }

    private class_6862(class_2960 registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry.method_29177(), id);
    }

    /** Whether the tag's data files list the entry, directly or through a tag they include. */
    public boolean contains(class_2960 entry) {
        return registry != null && LISTED.computeIfAbsent(this, k -> k.read(new HashSet<>())).contains(entry);
    }

    private Set<class_2960> read(Set<class_2960> seen) {
        Set<class_2960> entries = new HashSet<>();
        if (!seen.add(id)) {
            return entries;
        }
        for (JsonElement file : dataFiles("data/" + id.method_12836() + "/tags/" + registry.method_12832() + "/"
                + id.method_12832() + ".json")) {
            for (JsonElement value : file.getAsJsonObject().getAsJsonArray("values")) {
                String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (name.startsWith("#")) {
                    entries.addAll(new class_6862<T>(registry, class_2960.method_60654(name.substring(1))).read(seen));
                } else {
                    entries.add(class_2960.method_60654(name));
                }
            }
        }
        return entries;
    }

    /** Every copy of a data file on the class path, parsed. */
    static List<JsonElement> dataFiles(String path) {
        List<JsonElement> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(class_6862.class.getClassLoader().getResources(path))) {
                try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    files.add(JsonParser.parseReader(in));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Reading " + path + " failed", e);
        }
        return files;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_6862<?> t && Objects.equals(t.registry, registry) && t.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
