/*
 * Before a living entity is drawn, moves its render down by the sink depth ClientRuneSpells
 * reports for that entity at this frame, so it sinks into a rune vortex.
 */
package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.ClientRuneSpells;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sinks a rune-vortexed entity into it; nothing replaces its model.
 */
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {
	@Inject(
			method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
			at = @At("HEAD")
	)
	private void mo_mana$sinkIntoVortex(
			class_1309 body,
			float yaw,
			float tickDelta,
			class_4587 matrices,
			class_4597 consumers,
			int light,
			CallbackInfo ci
	) {
		float sink = ClientRuneSpells.sinkOf(body, tickDelta);
		// A zero or negative depth leaves the matrix untouched.
		if (sink > 0.0F) {
			// A depth of 0.5 translates the entity 0.5 units down along y.
			matrices.method_22904(0.0, -sink, 0.0);
		}
	}
}
