// Stand-in for Architectury's ReloadListenerRegistry (listeners for a data or resource reload); only what this project uses.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

public final class ReloadListenerRegistry {
    private static final Map<class_3264, List<class_4013>> LISTENERS = new EnumMap<>(class_3264.class);

    private ReloadListenerRegistry() {
    }

    public static void register(class_3264 type, class_4013 listener) {
        LISTENERS.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    /** Called by the host when the resources or data of {@code type} (re)load. */
    public static void reload(class_3264 type, class_3300 manager) {
        LISTENERS.getOrDefault(type, List.of()).forEach(listener -> listener.method_14491(manager));
    }
}
