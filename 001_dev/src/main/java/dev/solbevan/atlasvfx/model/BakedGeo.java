package dev.solbevan.atlasvfx.model;

import java.util.Map;

import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link GeoModel} laid out so its parts can be posed at runtime: a bone lookup, the root to pose from, and a
 * {@link #reset} that clears every pose.
 */
public record BakedGeo(GeoModel source, class_630 root, Map<String, class_630> bones, GeoRig rig) {
    public BakedGeo {
        // The map is copied so later changes to the caller's map never reach the lookup, and
        // bone() never sees a half-built set.
        bones = Map.copyOf(bones);
    }

    /** Looks a part up by its bone name, or {@code null} when the model has none (or no name is given). */
    public @Nullable class_630 bone(@Nullable String name) {
        return name == null ? null : bones.get(name);
    }

    /**
     * Clears every part to a neutral pose and shows it: default offset and rotation, an identity scale, and visible.
     */
    public void reset() {
        // Every descendant part is visited, so a pose left on any nested bone is cleared.
        root.method_32088().forEach(part -> {
            part.method_41923();
            part.field_3665 = true;
            part.field_38456 = false;
            part.field_37938 = 1f;
            part.field_37939 = 1f;
            part.field_37940 = 1f;
        });
    }
}
