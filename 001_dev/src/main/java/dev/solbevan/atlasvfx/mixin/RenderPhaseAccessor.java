/*
 * Reads the name field that every render phase holds.
 */
package dev.solbevan.atlasvfx.mixin;

import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4668.class)
public interface RenderPhaseAccessor {
    @Accessor("name")
    String atlasvfx$name();
}
