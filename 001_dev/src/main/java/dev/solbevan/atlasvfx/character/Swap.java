package dev.solbevan.atlasvfx.character;

import net.minecraft.class_1921;
import net.minecraft.class_4588;

/**
 * The result of a substitution: a layer to draw with, optionally re-tinted through a
 * {@link TintingConsumer}.
 */
public record Swap(class_1921 layer, int argbTint) {

    /** No tint: the swap draws into the buffer untouched. */
    public static final int NO_TINT = -1;

    public static Swap of(class_1921 layer) {
        return new Swap(layer, NO_TINT);
    }

    public boolean tinted() {
        // NO_TINT is -1, which is 0xFFFFFFFF. An opaque white tint is therefore indistinguishable
        // from no tint and also skips the adapter.
        return argbTint != NO_TINT;
    }

    /** Consumer the swapped material draws into — the tint adapter when a tint is set. */
    public class_4588 apply(class_4588 buffer) {
        return tinted() ? new TintingConsumer(buffer, argbTint) : buffer;
    }
}
