package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.CastInput;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps a right-click that casts (or picks a focus) from also using the held item. */
@Mixin(class_310.class)
public abstract class ItemUseMixin {
	@Inject(method = "method_1583()V", at = @At("HEAD"), cancellable = true)
	private void mo_mana$keepUseForCasting(CallbackInfo ci) {
		if (CastInput.suppressUse()) {
			ci.cancel();
		}
	}
}
