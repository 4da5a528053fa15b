/*
 * Rewrites the movement vector at the start of the entity move method. The entity and its
 * requested movement go to RuneSpells.constrainMove, and the method then goes on with whatever
 * vector comes back.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.runespell.RuneSpells;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** A PRISON rune's captives cannot move out past its rim. */
@Mixin(class_1297.class)
public abstract class EntityMoveMixin {

    @ModifyVariable(method = "method_5784(Lnet/minecraft/class_1313;Lnet/minecraft/class_243;)V", at = @At("HEAD"),
            argsOnly = true)
    private class_243 mo_mana$prisonWalls(class_243 movement) {
        // The cast through Object lets the mixin class pass itself as the entity it is merged
        // into.
        return RuneSpells.constrainMove((class_1297) (Object) this, movement);
    }
}
