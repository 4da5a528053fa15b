// Stand-in for Architectury's EventFactory (makes events whose invoker calls every listener in turn); only what this project uses.
package dev.architectury.event;

public final class EventFactory {
    private EventFactory() {
    }

    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return new Event<>(typeGetter.getClass().getComponentType());
    }
}
