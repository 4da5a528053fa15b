package dev.solbevan.atlasvfx.parity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Which source is drawing right now, innermost first.
 *
 * <p>A stack rather than a flag, because parts draw inside parts and leaving an inner one must not end the outer one.
 */
@ApiStatus.Internal
public final class DrawScope {
    /**
     * Static and unsynchronized, so there is one stack for the whole client, and enter and exit
     * are expected on the same thread, paired.
     */
    private static final Deque<LayerSource> SOURCES = new ArrayDeque<>();

    private DrawScope() {}

    /**
     * Whether any source is on the stack.
     */
    public static boolean active() {
        return !SOURCES.isEmpty();
    }

    /**
     * Pushes the source that is about to draw.
     */
    public static void enter(LayerSource source) {
        SOURCES.push(source);
    }

    /**
     * Pops the innermost source; does nothing when the stack is empty.
     */
    public static void exit() {
        // poll rather than pop, so an unmatched exit on an empty stack is ignored instead of
        // throwing.
        SOURCES.poll();
    }

    /**
     * What is being drawn, innermost first. Null when nothing is on the stack.
     */
    public static @Nullable LayerSource current() {
        return SOURCES.peek();
    }

    /**
     * Drops every source still on the stack.
     */
    static void reset() {
        SOURCES.clear();
    }
}
