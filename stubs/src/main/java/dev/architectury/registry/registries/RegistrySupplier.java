// Stand-in for Architectury's RegistrySupplier (a registry entry, also usable as the game's registry entry, that exists once its DeferredRegister has registered); only what this project uses.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_6880;

public final class RegistrySupplier<T> implements Supplier<T>, class_6880<T> {
    private final class_2960 id;
    private final Supplier<? extends T> factory;
    private T value;
    private final List<Consumer<T>> listeners = new ArrayList<>();

    RegistrySupplier(class_2960 id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    void create() {
        if (value == null) {
            value = factory.get();
            listeners.forEach(listener -> listener.accept(value));
        }
    }

    /** Runs the listener with the entry once it exists (at once if it already does). */
    public void listen(Consumer<T> listener) {
        if (value != null) {
            listener.accept(value);
        } else {
            listeners.add(listener);
        }
    }

    public class_2960 getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return value;
    }

    @Override
    public T comp_349() {
        return get();
    }
}
