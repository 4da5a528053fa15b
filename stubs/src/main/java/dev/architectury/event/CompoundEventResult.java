// Stand-in for Architectury's CompoundEventResult (a listener's verdict plus the value it gives back); only what this project uses.
package dev.architectury.event;

public final class CompoundEventResult<T> {
    private static final CompoundEventResult<?> PASS = new CompoundEventResult<>(false, null);

    private final boolean interrupt;
    private final T object;

    private CompoundEventResult(boolean interrupt, T object) {
        this.interrupt = interrupt;
        this.object = object;
    }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() {
        return (CompoundEventResult<T>) PASS;
    }

    public static <T> CompoundEventResult<T> interruptTrue(T object) {
        return new CompoundEventResult<>(true, object);
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public T object() {
        return object;
    }
}
