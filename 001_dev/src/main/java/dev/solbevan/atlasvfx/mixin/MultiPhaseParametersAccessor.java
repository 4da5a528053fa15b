/*
 * An accessor mixin that returns six named phase fields as they are stored, so mod code can
 * inspect them without its own reflection.
 */
package dev.solbevan.atlasvfx.mixin;

import net.minecraft.class_1921;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a multi-phase render type's stored phase parameters.
 */
@Mixin(class_1921.class_4688.class)
public interface MultiPhaseParametersAccessor {
    /**
     * Each getter returns the field exactly as it is held, with no copy or null check.
     */
    @Accessor("texture") class_4668.class_5939 atlasvfx$texture();
    @Accessor("transparency") class_4668.class_4685 atlasvfx$transparency();
    @Accessor("texturing") class_4668.class_4684 atlasvfx$texturing();
    @Accessor("target") class_4668.class_4678 atlasvfx$target();
    @Accessor("lightmap") class_4668.class_4676 atlasvfx$lightmap();
    @Accessor("overlay") class_4668.class_4679 atlasvfx$overlay();
}
