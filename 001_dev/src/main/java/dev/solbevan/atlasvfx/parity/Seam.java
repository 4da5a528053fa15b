package dev.solbevan.atlasvfx.parity;

import dev.solbevan.atlasvfx.character.BodyPart;
import dev.solbevan.atlasvfx.character.BodyParts;
import dev.solbevan.atlasvfx.character.Substitution;
import dev.solbevan.atlasvfx.character.Swap;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4618;
import net.minecraft.class_4720;

import org.jetbrains.annotations.Nullable;

/**
 * The route between a wrapped provider and the provider underneath.
 *
 * <p>Each buffer request may be hidden, swapped for another layer, and recorded in a capture session.
 */
final class Seam {
    final class_1297 owner;
    final class_4597 delegate;
    final @Nullable ParitySession session;
    final @Nullable Substitution look;
    final @Nullable ModelReplacement replacement;

    Seam(class_1297 owner, class_4597 delegate, @Nullable ParitySession session, @Nullable Substitution look, @Nullable ModelReplacement replacement) {
        this.owner = owner;
        this.delegate = delegate;
        this.session = session;
        this.look = look;
        this.replacement = replacement;
    }

    class_4588 getBuffer(class_1921 layer) {
        LayerSource source = DrawScope.current();
        // A model replacement that hides this part gets a buffer that drops every write
        if (replacement != null) {
            // When nothing is in scope, the source is null and part lookup runs with null.
            BodyPart part = BodyParts.of(source);
            if (part != null && replacement.hides(part)) {
                class_4588 hidden = new Hidden();
                // Without a current source there is nothing to attribute the request to, so it is
                // not recorded.
                return session != null && source != null ? session.recordHidden(layer, source, hidden) : hidden;
            }
        }
        // A substitution may draw the part with another layer instead
        Swap swap = look == null ? null : swapFor(layer, source);
        class_4588 out;
        class_1921 drawn = null;
        if (swap == null) {
            // With no swap, drawn stays null, which records the request as let through unchanged.
            out = delegate.getBuffer(layer);
        } else {
            drawn = swap.layer();
            // The swapped layer's buffer is requested from the delegate, so the delegate sees the
            // new layer, not the one asked for.
            out = swap.apply(delegate.getBuffer(drawn));
            // On an outline provider, the original layer's outline is still drawn alongside the swapped layer
            if (delegate instanceof class_4618) {
                Optional<class_1921> outline = layer.method_23289();
                if (outline.isPresent()) {
                    // Both buffers receive every vertex: the outline keeps the original shape
                    // visible around the swapped drawing.
                    out = class_4720.method_24037(delegate.getBuffer(outline.get()), out);
                }
            }
        }
        // The recorded layer is the one asked for, with the swap shown as drawnAs.
        return session != null && source != null ? session.record(layer, drawn, source, out) : out;
    }

    /**
     * The swap for the layer asked for, on the part being drawn: null when no body part is being drawn, or when the layer is
     * not a surface or translucent surface.
     */
    private @Nullable Swap swapFor(class_1921 layer, @Nullable LayerSource source) {
        BodyPart part = BodyParts.of(source);
        if (part == null) {
            return null;
        }
        LayerVerdicts.Entry entry = LayerVerdicts.of(layer);
        LayerClass layerClass = entry.verdict().layerClass();
        // Effect overlays and unknown layers are never swapped.
        if (layerClass != LayerClass.SURFACE && layerClass != LayerClass.TRANSLUCENT_SURFACE) {
            return null;
        }
        return look.swap(part, entry.traits());
    }

    /**
     * Soaks up whatever a hidden layer writes, and forwards none of it.
     */
    static final class Hidden implements class_4588 {
        @Override
        public class_4588 method_22912(float x, float y, float z) {
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            return this;
        }

        @Override
        public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        }
    }

    /**
     * How a wrapped provider finds its seam again.
     */
    interface Holder {
        Seam seam();
    }

    /**
     * Wrapper for a provider that is not an immediate one.
     */
    static final class Plain implements class_4597, Holder {
        private final Seam seam;

        Plain(Seam seam) {
            this.seam = seam;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return seam.getBuffer(layer);
        }

        @Override
        public Seam seam() {
            return seam;
        }
    }
}
