package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.item.ManaweaveArmor;
import dev.solbevan.mo_mana.item.ManaweaveArmorItem;

import java.util.List;

import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Undyed manaweave armor reports no tint, and dyeing manaweave syncs its texture
 * with the dyed result.
 */
@Mixin(class_9282.class)
public abstract class DyedColorComponentMixin {

    /** Manaweave's answer to "what color?" is none at all while it carries no dye. */
    @Inject(method = "method_57470(Lnet/minecraft/class_1799;I)I", at = @At("HEAD"), cancellable = true)
    private static void mo_mana$undyedManaweave(class_1799 stack, int defaultColor, CallbackInfoReturnable<Integer> cir) {
        // The check uses the dyed-color component, so any dyed manaweave falls through to the
        // normal color lookup.
        if (stack.method_7909() instanceof ManaweaveArmorItem && !stack.method_57826(class_9334.field_49644)) {
            // Returns -1 instead of the caller's default, so an undyed piece never takes the
            // default leather tint.
            cir.setReturnValue(-1);
        }
    }

    /** Syncs the texture of the stack produced by dyeing. */
    @Inject(method = "method_57471(Lnet/minecraft/class_1799;Ljava/util/List;)Lnet/minecraft/class_1799;",
            at = @At("RETURN"))
    private static void mo_mana$dyedManaweaveTexture(class_1799 stack, List<class_1769> dyes, CallbackInfoReturnable<class_1799> cir) {
        // Runs on the dyeing result, after the color is set, so the texture always matches the
        // final dye.
        ManaweaveArmor.syncDyedTexture(cir.getReturnValue());
    }
}
