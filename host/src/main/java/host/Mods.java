/*
 * Finds every fabric.mod.json the class loader can see, parses each into a Mod keyed by id, and
 * orders the mods depth-first so that each comes after the dependencies that were found. The run
 * method then walks that order and calls the entrypoints of one kind.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Loads the mods the way Fabric does: every fabric.mod.json on the class path, dependencies first. */
public final class Mods {
    /** One mod's metadata: its id, its entrypoint classes per kind, its mixin configs and what it depends on. */
    public record Mod(String id, Map<String, List<String>> entrypoints, List<String> mixins, List<String> depends) {
    }

    private final List<Mod> mods = new ArrayList<>();
    /**
     * Holds the mods whose dependencies are being added. In a cycle where A depends on B and B on
     * A, adding A reaches B, B's return to A stops here, and the order ends as B, A.
     */
    private final Set<Mod> visiting = new HashSet<>();

    public Mods(ClassLoader loader) throws Exception {
        Map<String, Mod> found = new LinkedHashMap<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                Mod mod = parse(JsonParser.parseReader(reader).getAsJsonObject());
                // A later file with the same id replaces the earlier value but keeps the earlier
                // position in the map.
                found.put(mod.id(), mod);
            }
        }
        for (Mod mod : found.values()) {
            add(mod, found);
        }
    }

    private void add(Mod mod, Map<String, Mod> found) {
        if (this.mods.contains(mod) || !this.visiting.add(mod)) {
            return;
        }
        for (String dependency : mod.depends()) {
            Mod before = found.get(dependency);
            // Dependency ids with no fabric.mod.json on the class path are skipped, and so is a
            // mod listing itself.
            if (before != null && before != mod) {
                add(before, found);
            }
        }
        this.mods.add(mod);
    }

    private static Mod parse(JsonObject json) {
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> kind : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                kind.getValue().getAsJsonArray().forEach(e -> classes.add(e.getAsString()));
                entrypoints.put(kind.getKey(), classes);
            }
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            json.getAsJsonArray("mixins").forEach(e -> mixins.add(e.getAsString()));
        }
        List<String> depends = new ArrayList<>();
        if (json.has("depends")) {
            // Only the keys of depends are kept, so any values given with them are not used.
            depends.addAll(json.getAsJsonObject("depends").keySet());
        }
        // A file without an id throws here, which fails the whole constructor.
        return new Mod(json.get("id").getAsString(), entrypoints, mixins, depends);
    }

    public List<Mod> all() {
        // Returns the internal list itself.
        return this.mods;
    }

    /** Calls every entrypoint of this kind ("main" or "client") of every mod, in load order; reports those not built. */
    public List<String> run(String kind, ClassLoader loader) throws Exception {
        List<String> missing = new ArrayList<>();
        for (Mod mod : this.mods) {
            for (String name : mod.entrypoints().getOrDefault(kind, List.of())) {
                // Checking for the class file first reports an entrypoint that is not built
                // instead of failing in Class.forName.
                if (loader.getResource(name.replace('.', '/') + ".class") == null) {
                    missing.add(mod.id() + ": " + kind + " entrypoint " + name + " is not in the build");
                    continue;
                }
                // Runs static initializers and needs a no-argument constructor.
                Object entrypoint = Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
                // An object is tested as a ModInitializer first, and one that implements neither
                // interface is built but nothing is called on it.
                if (entrypoint instanceof net.fabricmc.api.ModInitializer main) {
                    main.onInitialize();
                } else if (entrypoint instanceof net.fabricmc.api.ClientModInitializer client) {
                    client.onInitializeClient();
                }
            }
        }
        return missing;
    }
}
