/*
 * Wraps another vertex sink and keeps a running count of vertices, forwarding every call with its
 * values unchanged.
 */
package dev.solbevan.atlasvfx.parity;

import net.minecraft.class_4588;

/**
 * Passes every vertex on to {@code delegate} unchanged and counts them.
 */
final class CountingConsumer implements class_4588 {
    private final class_4588 delegate;
    /**
     * Raised only by the two calls that carry a position; the others forward without counting.
     */
    private int vertices;

    CountingConsumer(class_4588 delegate) {
        this.delegate = delegate;
    }

    /** Vertices written so far. */
    int vertices() {
        return vertices;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        // Counted before forwarding, so the tally includes this vertex even if the delegate
        // throws.
        vertices++;
        delegate.method_22912(x, y, z);
        // Returning the wrapper keeps chained calls passing through here and being counted.
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        delegate.method_1336(red, green, blue, alpha);
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        delegate.method_22913(u, v);
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        delegate.method_60796(u, v);
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        delegate.method_22921(u, v);
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        delegate.method_22914(x, y, z);
        return this;
    }

    @Override
    public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        // This call writes a whole vertex in one go, so it counts once as well.
        vertices++;
        delegate.method_23919(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ);
    }
}
