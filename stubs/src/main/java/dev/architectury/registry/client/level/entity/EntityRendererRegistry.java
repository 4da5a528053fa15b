// Stand-in for Architectury's EntityRendererRegistry (client); on Fabric it hands each factory to Fabric API's EntityRendererRegistry once the entity type exists; only what this project uses.
package dev.architectury.registry.client.level.entity;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRendererRegistry {
    private EntityRendererRegistry() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_1297> void register(Supplier<? extends class_1299<? extends T>> type, class_5617<T> factory) {
        if (type instanceof RegistrySupplier<?> entry) {
            ((RegistrySupplier<class_1299<? extends T>>) entry).listen(t ->
                    net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(t, factory));
        } else {
            net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(type.get(), factory);
        }
    }
}
