// Stand-in for Architectury's EventFactory (makes events whose invoker calls every listener in turn); only what this project uses.
package dev.architectury.event;

public final class EventFactory {
    private EventFactory() {
    }

    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return new Event<>(typeGetter.getClass().getComponentType());
    }

    /** Listeners are called in turn until one interrupts; the invoker returns that result, or pass. */
    @SafeVarargs
    public static <T> Event<T> createCompoundEventResult(T... typeGetter) {
        return new Event<>(typeGetter.getClass().getComponentType(), true);
    }
}
