/*
 * Reads the enabled flag held by the nested Toggleable render phase class.
 */
package dev.solbevan.atlasvfx.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.render.RenderPhase$Toggleable")
public interface ToggleableAccessor {
    @Accessor("enabled")
    boolean atlasvfx$enabled();
}
