/*
 * Makes an entity report glowing on the client whenever ClientCharge.glows or
 * ClientManaburn.burning holds for it, and supplies the outline colour for that glow. Both hooks
 * run at the head and cancel only when they set a value, so otherwise the vanilla result stands.
 */
package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.ClientCharge;
import dev.solbevan.mo_mana.client.ClientManaburn;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityGlowMixin {
	@Inject(method = "method_5851()Z", at = @At("HEAD"), cancellable = true)
	private void mo_mana$glowWhenAimedAt(CallbackInfoReturnable<Boolean> cir) {
		class_1297 self = (class_1297) (Object) this;
		// The field_9236 check limits this to the client-side world; on the other side the
		// original result is untouched.
		if (self.method_37908().field_9236 && (ClientCharge.glows(self) || ClientManaburn.burning(self))) {
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "method_22861()I", at = @At("HEAD"), cancellable = true)
	private void mo_mana$glowInTheSpellsColour(CallbackInfoReturnable<Integer> cir) {
		class_1297 self = (class_1297) (Object) this;
		if (!self.method_37908().field_9236) {
			return;
		}
		// Charge wins over manaburn when both apply, because its branch is tested first.
		if (ClientCharge.glows(self)) {
			cir.setReturnValue(ClientCharge.glowColour());
		} else if (ClientManaburn.burning(self)) {
			cir.setReturnValue(0xE86AF0);
		}
	}
}
