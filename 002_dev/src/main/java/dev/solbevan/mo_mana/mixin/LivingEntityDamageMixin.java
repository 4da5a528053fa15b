/*
 * Replaces the damage amount at the start of the living-entity damage method with the result of
 * Manaburn.amplify. Every later step of that method then sees the adjusted amount.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.staff.Manaburn;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Magic damage bites harder on a manaburnt body. */
@Mixin(class_1309.class)
public abstract class LivingEntityDamageMixin {

    /**
     * argsOnly limits the variable match to the method's parameters, and the float parameter is
     * the amount.
     */
    @ModifyVariable(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), argsOnly = true)
    private float mo_mana$manaburn(float amount, class_1282 source) {
        // The damage source is passed along so amplify can judge the kind of damage.
        return Manaburn.amplify((class_1309) (Object) this, source, amount);
    }
}
