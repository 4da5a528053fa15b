// Stand-in for Architectury's Event (listeners of one callback type plus an invoker that calls them); only what this project uses.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Invoker is a proxy of the callback interface that calls each registered listener in registration
 * order; in compound mode the first interrupting result ends the loop.
 */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    Event(Class<?> type) {
        this(type, false);
    }

    @SuppressWarnings("unchecked")
    Event(Class<?> type, boolean compound) {
        invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            method.setAccessible(true);
            for (T listener : new ArrayList<>(listeners)) {
                try {
                    Object result = method.invoke(listener, args);
                    if (compound && ((CompoundEventResult<?>) result).interruptsFurtherEvaluation()) {
                        return result;
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return compound ? CompoundEventResult.pass() : null;
        });
    }

    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        listeners.add(listener);
    }
}
