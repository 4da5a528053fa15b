package dev.solbevan.atlasvfx.parity;

import java.util.LinkedHashMap;

import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

/**
 * Wrapper for an immediate provider: buffer requests go through the seam, and the drawing calls are forwarded to the
 * wrapped provider.
 */
final class SeamImmediate extends class_4597.class_4598 implements Seam.Holder {
    // Only satisfies the superclass constructor; nothing is drawn through it
    private static class_9799 unused;

    private final class_4597.class_4598 delegate;
    private final Seam seam;

    SeamImmediate(class_4597.class_4598 delegate, Seam seam) {
        // The map is left empty, so the superclass keeps no buffers of its own; drawing goes to
        // the delegate.
        super(unusedAllocator(), new LinkedHashMap<>());
        this.delegate = delegate;
        this.seam = seam;
    }

    private static class_9799 unusedAllocator() {
        // Lazily created once and shared by every instance, without synchronization.
        if (unused == null) {
            unused = new class_9799(256);
        }
        return unused;
    }

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        return seam.getBuffer(layer);
    }

    @Override
    public void method_37104() {
        delegate.method_37104();
    }

    @Override
    public void method_22993() {
        delegate.method_22993();
    }

    @Override
    public void method_22994(class_1921 layer) {
        delegate.method_22994(layer);
    }

    @Override
    public Seam seam() {
        return seam;
    }
}
