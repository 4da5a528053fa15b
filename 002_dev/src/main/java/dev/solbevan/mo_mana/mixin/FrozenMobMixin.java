/*
 * Runs at the start of every call to the mob's no-argument method_6023 and cancels the call
 * whenever FreezeLocks reports this mob frozen, so none of that method's body runs.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.staff.FreezeLocks;

import net.minecraft.class_1308;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A frozen mob has no mind to turn. */
@Mixin(class_1308.class)
public abstract class FrozenMobMixin {

    @Inject(method = "method_6023()V", at = @At("HEAD"), cancellable = true)
    private void mo_mana$frozenThinksNothing(CallbackInfo ci) {
        if (FreezeLocks.isFrozen((class_1308) (Object) this)) ci.cancel();
    }
}
