/*
 * Calls a texture phase's own id lookup. The Optional it returns is empty when the phase has no
 * identifier.
 */
package dev.solbevan.atlasvfx.mixin;

import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4668.class_5939.class)
public interface TextureBaseInvoker {
    @Invoker("getId")
    Optional<class_2960> atlasvfx$id();
}
