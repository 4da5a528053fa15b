// Stand-in for Architectury's ParticleProviderRegistry (the client particle factory of each particle type); only what this project uses.
package dev.architectury.registry.client.particle;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_707;

public final class ParticleProviderRegistry {
    private static final Map<class_2396<?>, class_707<?>> PROVIDERS = new LinkedHashMap<>();

    private ParticleProviderRegistry() {
    }

    public static <T extends class_2394> void register(RegistrySupplier<? extends class_2396<T>> type, class_707<T> provider) {
        type.listen(t -> PROVIDERS.put(t, provider));
    }

    /** The factory registered for the type, or null. */
    public static class_707<?> provider(class_2396<?> type) {
        return PROVIDERS.get(type);
    }
}
