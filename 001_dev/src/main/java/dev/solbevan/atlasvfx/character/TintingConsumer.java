/*
 * Wraps another vertex sink so everything written through it is recoloured by one fixed ARGB tint;
 * every other value passes through unchanged.
 */
package dev.solbevan.atlasvfx.character;

import net.minecraft.class_4588;

/**
 * Passes every vertex on to {@code delegate} with its colour multiplied by an ARGB tint.
 */
public final class TintingConsumer implements class_4588 {
    private final class_4588 delegate;
    private final int tint;

    public TintingConsumer(class_4588 delegate, int argbTint) {
        this.delegate = delegate;
        this.tint = argbTint;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        delegate.method_22912(x, y, z);
        // Returning the wrapper rather than the delegate keeps chained calls going through the
        // tint.
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        // Each channel is matched with its byte of the tint: alpha at bit 24, red 16, green 8,
        // blue 0.
        delegate.method_1336(scale(red, 16), scale(green, 8), scale(blue, 0), scale(alpha, 24));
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
        // The packed ARGB colour is split into its four bytes, each is scaled, and they are packed
        // back in the same order.
        int tinted = scale(color >>> 24, 24) << 24 | scale(color >> 16 & 0xFF, 16) << 16
                | scale(color >> 8 & 0xFF, 8) << 8 | scale(color & 0xFF, 0);
        delegate.method_23919(x, y, z, tinted, u, v, overlay, light, normalX, normalY, normalZ);
    }

    /** One 0..255 channel times the tint's channel at {@code shift}. */
    private int scale(int channel, int shift) {
        // Integer division rounds down: channel 200 with a tint byte of 128 gives 25600 / 255 =
        // 100, and a byte of 255 leaves the channel as it was.
        return channel * (tint >>> shift & 0xFF) / 255;
    }
}
