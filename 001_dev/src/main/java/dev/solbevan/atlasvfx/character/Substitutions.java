package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.parity.LayerTraits;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Built-in substitution presets.
 */
public final class Substitutions {

    private Substitutions() { }

    /**
     * Every chosen part becomes the end sky. Not shader-safe; when not swapping it overdraws
     * with an {@link OverlayPass.EndSky} pass.
     */
    public static Substitution endSky(Set<BodyPart> parts) {
        // The set is copied so that later changes by the caller do not affect the look. Set.copyOf
        // throws on a null set or element.
        Set<BodyPart> chosen = Set.copyOf(parts);
        return new Substitution() {
            @Override
            public @Nullable Swap swap(BodyPart part, LayerTraits requested) {
                return chosen.contains(part) ? Swap.of(class_1921.method_23574()) : null;
            }

            @Override
            public boolean safeUnderShaders() { return false; }

            @Override
            public List<OverlayPass> overdraw() {
                return List.of(new OverlayPass.EndSky());
            }
        };
    }

    /**
     * Every chosen textured part becomes a translucent layer of its own texture, tinted white
     * with the given alpha (clamped to 0..1).
     */
    public static Substitution ghost(float alpha, Set<BodyPart> parts) {
        Set<BodyPart> chosen = Set.copyOf(parts);
        // The tint is computed once here, not per draw.
        int tint = argb(alpha, 0x00FFFFFF);
        // Layers without a texture are left untouched, since there is no texture to turn
        // translucent.
        return (part, requested) -> chosen.contains(part) && requested.texture() != null
                ? new Swap(class_1921.method_23580(requested.texture()), tint)
                : null;
    }

    /**
     * Every chosen textured part becomes an emissive layer of its own texture, tinted
     * {@code rgb} at alpha 0.9.
     */
    public static Substitution glow(int rgb, Set<BodyPart> parts) {
        Set<BodyPart> chosen = Set.copyOf(parts);
        // For example, 0.9 × 255 = 229.5, which rounds to an alpha byte of 230.
        int tint = argb(0.9f, rgb);
        return (part, requested) -> chosen.contains(part) && requested.texture() != null
                ? new Swap(class_1921.method_42600(requested.texture()), tint)
                : null;
    }

    /** Every chosen part is drawn with {@code texture}, translucent when the requested layer
     *  was translucent. */
    public static Substitution retexture(class_2960 texture, Set<BodyPart> parts) {
        Set<BodyPart> chosen = Set.copyOf(parts);
        return (part, requested) -> {
            if (!chosen.contains(part)) return null;
            // The transparency is matched by its exact name. Any other value, including an unknown
            // one, gets the non-translucent layer.
            return Swap.of(requested.transparency().equals("translucent_transparency")
                    ? class_1921.method_23580(texture)
                    : class_1921.method_23578(texture));
        };
    }

    /**
     * Packs an alpha (clamped to 0..1) and an RGB value into ARGB.
     */
    static int argb(float alpha, int rgb) {
        // Clamping keeps the alpha byte within 0 to 255 before it is shifted into the top bits.
        int a = Math.round(class_3532.method_15363(alpha, 0f, 1f) * 255f);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
