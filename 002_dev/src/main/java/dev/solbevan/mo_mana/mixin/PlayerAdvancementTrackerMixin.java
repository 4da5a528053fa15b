package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneAdvancements;

import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When a criterion grant completes an advancement, lets the rune bridges react: a rune bound to
 * it is learned, and the recast unlock is announced.
 */
@Mixin(class_2985.class)
public abstract class PlayerAdvancementTrackerMixin {

    @Shadow
    private class_3222 field_13391;

    @Shadow
    public abstract net.minecraft.class_167 method_12882(class_8779 advancement);

    @Inject(method = "method_12878(Lnet/minecraft/class_8779;Ljava/lang/String;)Z", at = @At("RETURN"))
    private void mo_mana$onCompleted(class_8779 advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && method_12882(advancement).method_740()) {
            RuneAdvancements.onCompleted(field_13391, advancement);
            RecastUnlock.onCompleted(field_13391, advancement);
        }
    }
}
