package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the rune pad is open the mouse draws: cursor motion moves the pen instead of turning the
 * view, and the left button puts the pen down and lifts it.
 */
@Mixin(class_312.class)
public abstract class MouseMixin {
	@Shadow
	private double field_1795;

	@Shadow
	private double field_1794;

	@Inject(method = "method_1600(JDD)V", at = @At("HEAD"), cancellable = true)
	private void mo_mana$movePen(long window, double x, double y, CallbackInfo ci) {
		if (!CastingOverlay.capturesMouseMotion()) {
			return;
		}
		// The motion is taken here, before it is added to the view's turn, and the remembered
		// position follows, so the view does not jump when the pad closes.
		CastingOverlay.movePen(x - this.field_1795, y - this.field_1794);
		this.field_1795 = x;
		this.field_1794 = y;
		ci.cancel();
	}

	@Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
	private void mo_mana$penButton(long window, int button, int action, int mods, CallbackInfo ci) {
		// Button 0 is the left button; action 1 is a press and 0 a release.
		if (button != 0 || !CastingOverlay.capturesMouseButtons()) {
			return;
		}
		if (CastingOverlay.handleLeftButton(action == 1)) {
			ci.cancel();
		}
	}
}
