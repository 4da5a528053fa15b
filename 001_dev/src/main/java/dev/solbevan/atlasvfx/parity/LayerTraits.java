package dev.solbevan.atlasvfx.parity;

import dev.solbevan.atlasvfx.mixin.MultiPhaseAccessor;
import dev.solbevan.atlasvfx.mixin.MultiPhaseParametersAccessor;
import dev.solbevan.atlasvfx.mixin.RenderPhaseAccessor;
import dev.solbevan.atlasvfx.mixin.TextureBaseInvoker;
import dev.solbevan.atlasvfx.mixin.ToggleableAccessor;

import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

import org.jetbrains.annotations.Nullable;

/**
 * The parameters of a {@link class_1921} as plain strings and flags, fed to {@link LayerClassifier}.
 * A layer without phase parameters reads as unphased, with no texture and empty phase names.
 *
 * @param name            The layer's render-phase name.
 * @param format          The vertex format's name, or {@link #TEXT_FORMAT} for a text layer.
 * @param mode            The draw mode's name, lower case.
 * @param phased          Whether this layer carries phase parameters at all.
 * @param outline         Whether the layer is an outline layer.
 */
public record LayerTraits(
        String name,
        String format,
        String mode,
        boolean phased,
        boolean outline,
        @Nullable class_2960 texture,
        String transparency,
        String texturing,
        String target,
        boolean lightmap,
        boolean overlay,
        boolean translucent) {

    // Names for the vertex formats in use; any other format falls back to its toString.
    private static final Map<class_293, String> FORMATS = Map.ofEntries(
            Map.entry(class_290.field_1590, "block"),
            Map.entry(class_290.field_1580, "entity"),
            Map.entry(class_290.field_1584, "particle"),
            Map.entry(class_290.field_1592, "position"),
            Map.entry(class_290.field_1576, "position_color"),
            Map.entry(class_290.field_29337, "lines"),
            Map.entry(class_290.field_21468, "position_color_light"),
            Map.entry(class_290.field_1585, "position_tex"),
            Map.entry(class_290.field_1575, "position_tex_color"),
            Map.entry(class_290.field_20888, "text"),
            Map.entry(class_290.field_1586, "position_tex_light_color"),
            Map.entry(class_290.field_1577, "position_tex_color_normal"));

    /** A text layer's format name. */
    public static final String TEXT_FORMAT = "text";

    /**
     * Name, format, mode, outline and translucency are read for every layer; the phase fields only
     * for phased ones.
     */
    public static LayerTraits of(class_1921 layer) {
        String name = ((RenderPhaseAccessor) layer).atlasvfx$name();
        String format = formatName(layer.method_23031());
        String mode = layer.method_23033().name().toLowerCase(Locale.ROOT);

        if (layer instanceof MultiPhaseAccessor phased) {
            MultiPhaseParametersAccessor p = (MultiPhaseParametersAccessor) (Object) phased.atlasvfx$phases();
            // A texture phase with no single identifier, such as several textures, gives a null
            // texture.
            class_2960 texture = ((TextureBaseInvoker) p.atlasvfx$texture()).atlasvfx$id().orElse(null);
            return new LayerTraits(name, format, mode,
                    true,
                    layer.method_24295(),
                    texture,
                    phaseName(p.atlasvfx$transparency()),
                    phaseName(p.atlasvfx$texturing()),
                    phaseName(p.atlasvfx$target()),
                    ((ToggleableAccessor) (Object) p.atlasvfx$lightmap()).atlasvfx$enabled(),
                    ((ToggleableAccessor) (Object) p.atlasvfx$overlay()).atlasvfx$enabled(),
                    layer.method_60894());
        }

        // Unphased layers get empty phase names, so the classifier's string compares stay
        // null-free.
        return new LayerTraits(name, format, mode,
                false,
                layer.method_24295(),
                null, "", "", "",
                false, false,
                layer.method_60894());
    }

    static String formatName(class_293 format) {
        String known = FORMATS.get(format);
        // Unlisted formats fall back to toString, so they never match the text format name.
        return known != null ? known : format.toString();
    }

    private static String phaseName(class_4668 phase) {
        return ((RenderPhaseAccessor) phase).atlasvfx$name();
    }

    public @Nullable class_2960 texture() {
        return texture;
    }
}
