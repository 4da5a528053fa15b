/*
 * Runs at the start of every call to the player's method_7324 on a target entity and cancels the
 * call whenever FreezeLocks reports this player frozen. An unfrozen player's call goes ahead
 * unchanged.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.staff.FreezeLocks;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A frozen player cannot attack. */
@Mixin(class_1657.class)
public abstract class FrozenPlayerMixin {

    @Inject(method = "method_7324(Lnet/minecraft/class_1297;)V", at = @At("HEAD"), cancellable = true)
    private void mo_mana$frozenCannotSwing(class_1297 target, CallbackInfo ci) {
        if (FreezeLocks.isFrozen((class_1657) (Object) this)) ci.cancel();
    }
}
