package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.parity.LayerTraits;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * How a look changes rendered materials: per {@link BodyPart} and requested layer, a
 * {@link Swap} or nothing; when it does not swap, its {@link #overdraw} passes are drawn
 * instead.
 */
@FunctionalInterface
public interface Substitution {
    /**
     * @return the substitute material for this layer, or {@code null} to leave it untouched.
     */
    @Nullable Swap swap(BodyPart part, LayerTraits requested);

    /**
     * Whether this look may swap materials while a shader pack is in use. Default true.
     */
    default boolean safeUnderShaders() { return true; }

    /**
     * Passes drawn over the entity when this look does not swap. The default is empty.
     */
    default List<OverlayPass> overdraw() {
        // An empty list means that a look which does not swap draws nothing extra.
        return List.of();
    }
}
