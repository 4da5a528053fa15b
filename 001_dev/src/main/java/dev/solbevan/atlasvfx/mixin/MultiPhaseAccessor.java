/*
 * Exposes the stored phase parameters of a multi-phase render type to mod code.
 */
package dev.solbevan.atlasvfx.mixin;

import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1921.class_4687.class)
public interface MultiPhaseAccessor {
    @Accessor("phases")
    class_1921.class_4688 atlasvfx$phases();
}
