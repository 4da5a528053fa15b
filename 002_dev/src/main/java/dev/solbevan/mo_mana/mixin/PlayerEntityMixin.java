package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.casting.HeldSpell;
import dev.solbevan.mo_mana.casting.HeldSpellHolder;
import dev.solbevan.mo_mana.casting.RecastMemory;
import dev.solbevan.mo_mana.casting.RecastMemoryHolder;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import net.minecraft.class_1320;
import net.minecraft.class_1657;
import net.minecraft.class_5132;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every player holds a prepared spell (with its queue) and remembers the last composed one; both
 * live only as long as the player object and are copied on respawn by ServerCastingManager.
 * Players also carry the mana and spell power attributes.
 */
@Mixin(class_1657.class)
public abstract class PlayerEntityMixin implements HeldSpellHolder, RecastMemoryHolder {

    @Unique
    private final HeldSpell mo_mana$heldSpell = new HeldSpell();

    @Unique
    private final RecastMemory mo_mana$recastMemory = new RecastMemory();

    @Override
    public HeldSpell mo_mana$getHeldSpell() {
        return mo_mana$heldSpell;
    }

    @Override
    public RecastMemory mo_mana$getRecastMemory() {
        return mo_mana$recastMemory;
    }

    @Inject(method = "method_26956()Lnet/minecraft/class_5132$class_5133;", at = @At("RETURN"))
    private static void mo_mana$manaAttributes(CallbackInfoReturnable<class_5132.class_5133> cir) {
        class_5132.class_5133 builder = cir.getReturnValue();
        for (class_6880<class_1320> attribute : new class_6880[] {ManaAttributes.maxMana(), ManaAttributes.manaRegen(),
                ManaAttributes.maxManaDebt(), ManaAttributes.manaEfficiency(), ManaAttributes.catastropheResistance()}) {
            builder.method_26868(attribute, attribute.comp_349().method_6228());
        }
        for (class_6880<class_1320> power : ManaAttributes.spellPowerAttributes()) {
            builder.method_26868(power, power.comp_349().method_6228());
        }
    }
}
