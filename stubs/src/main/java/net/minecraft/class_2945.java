// Stand-in for Minecraft's class_2945 (an entity's data tracker: values kept in step between server and client); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds an entity's tracked values by key and records which ones changed until they are taken.
 */
public class class_2945 {
    private static int nextId;

    private final Map<class_2940<?>, Object> values;
    private final class_1297 entity;
    private final Set<class_2940<?>> dirty = new LinkedHashSet<>();

    private class_2945(class_1297 entity, Map<class_2940<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * Ids here come from one counter shared by all entity classes, and the owner is ignored, while
     * Minecraft numbers them per class.
     */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        return new class_2940<>(nextId++, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data)) {
            throw new IllegalArgumentException("Data " + data.method_12713() + " is not registered on this entity");
        }
        return (T) values.get(data);
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!value.equals(method_12789(data))) {
            values.put(data, value);
            dirty.add(data);
            entity.method_5674(data);
        }
    }

    /**
     * When nothing changed this gives an empty list, while Minecraft gives null.
     */
    public List<class_7834<?>> method_12781() {
        List<class_7834<?>> changed = new ArrayList<>();
        for (class_2940<?> data : dirty) {
            changed.add(new class_7834<>(data, values.get(data)));
        }
        dirty.clear();
        return changed;
    }

    public void method_12779(List<class_7834<?>> entries) {
        for (class_7834<?> entry : entries) {
            if (values.containsKey(entry.data())) {
                values.put(entry.data(), entry.value());
                entity.method_5674(entry.data());
            }
        }
    }

    public record class_7834<T>(class_2940<T> data, Object value) {
    }

    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

        private final class_1297 entity;

        public class_9222(class_1297 entity) {
            this.entity = entity;
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.putIfAbsent(data, value) != null) {
                throw new IllegalArgumentException("Duplicate data " + data.method_12713());
            }
            return this;
        }

        public class_2945 method_56911() {
            return new class_2945(entity, values);
        }
    }
}
