package dev.solbevan.atlasvfx.parity;

import org.jetbrains.annotations.Nullable;

/**
 * One buffer request a layer made while the subject was drawn.
 *
 * <p>{@code source} is who asked and {@code layerName} is the layer the request was filed against.
 *
 * <p>{@code drawnAs} is what was drawn instead when the layer was changed, and null when it was let through.
 *
 * <p>The layer class and the reason are the classifier's verdict on the layer.
 */
public record LayerUse(
        int order,
        String layerName,
        String format,
        String mode,
        @Nullable String texture,
        String source,
        LayerClass layerClass,
        String reason,
        int vertices,
        @Nullable String drawnAs) {

    /**
     * The comparison key: source, layer and texture.
     */
    public String key() {
        // A missing texture is keyed as "-", so two uses with a null texture under the same source
        // and layer share one key; diff then pairs them by arrival order.
        return source + " | " + layerName + " | " + (texture == null ? "-" : texture);
    }

    public @Nullable String texture() {
        return texture;
    }

    public @Nullable String drawnAs() {
        return drawnAs;
    }
}
