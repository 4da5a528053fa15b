// Stand-in for Architectury's DeferredRegister (entries of one registry, created when register() is called); only what this project uses.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

public final class DeferredRegister<T> {
    private final String modId;
    private final class_5321<class_2378<T>> key;
    private final List<RegistrySupplier<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<class_2378<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> factory) {
        return register(class_2960.method_60655(modId, name), factory);
    }

    public <R extends T> RegistrySupplier<R> register(class_2960 id, Supplier<? extends R> factory) {
        RegistrySupplier<R> entry = new RegistrySupplier<>(id, factory);
        entries.add(entry);
        if (registered) {
            create(entry);
        }
        return entry;
    }

    /** Creates every entry, and puts it in the game's registry of this key when there is one; later entries are created as they are added. */
    public void register() {
        registered = true;
        for (RegistrySupplier<? extends T> entry : entries) {
            create(entry);
        }
    }

    private void create(RegistrySupplier<? extends T> entry) {
        entry.create();
        class_2378<T> registry = class_2378.byKey(key);
        if (registry != null && registry.method_10223(entry.getId()) == null) {
            class_2378.method_10230(registry, entry.getId(), entry.get());
        }
    }
}
