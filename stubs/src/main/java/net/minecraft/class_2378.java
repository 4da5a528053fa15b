// Stand-in for Minecraft's class_2378 (a registry of game objects by id); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> implements class_7225.class_7226<T> {
    private static final Map<class_5321<?>, class_2378<?>> BY_KEY = new HashMap<>();

    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<T, class_6880<T>> entries = new IdentityHashMap<>();

    public class_2378() {
        this(null);
    }

    /** A registry known by its key, which Architectury's DeferredRegister finds it by. */
    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
        if (key != null) {
            BY_KEY.put(key, this);
        }
    }

    /** The game's registry with this key, or null when the game has none such here. */
    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> byKey(class_5321<? extends class_2378<T>> key) {
        java.util.Objects.requireNonNull(class_7923.field_41178); // the game's registries exist once class_7923 is loaded
        return (class_2378<T>) BY_KEY.get(key);
    }

    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public static <T> class_6880<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        method_10230(registry, id, value);
        return registry.method_47983(value);
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    /** The one registry entry of a value. */
    public class_6880<T> method_47983(T value) {
        return entries.computeIfAbsent(value, v -> () -> v);
    }

    public class_7225.class_7226<T> method_46771() {
        return this;
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }
}
