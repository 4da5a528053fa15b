/*
 * Gives each player a TattooData bound to that player and exposes it through TattooHolder. The
 * tattoos are added to the player's NBT compound at the end of the save method. They are read back
 * at the end of the load method, so they persist with the player.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooHolder;

import net.minecraft.class_1657;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Every player bears tattoos; a player's are saved with it under {@code MoManaTattoos}. */
@Mixin(class_1657.class)
public abstract class PlayerTattoosMixin implements TattooHolder {

    /**
     * Built once per player object and given the player itself, so the tattoo data can reach its
     * owner; the load hook later fills it from saved data.
     */
    @Unique
    private final TattooData mo_mana$tattoos = new TattooData((class_1657) (Object) this);

    @Override
    public TattooData mo_mana$getTattoos() {
        return mo_mana$tattoos;
    }

    /**
     * Hooking TAIL means the player's own data is already in the compound, and the tattoos are
     * only added to it.
     */
    @Inject(method = "method_5652(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$writeTattoos(class_2487 nbt, CallbackInfo ci) {
        mo_mana$tattoos.writeNbt(nbt);
    }

    /**
     * Runs after the player's own load, reading the tattoos from the same compound.
     */
    @Inject(method = "method_5749(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$readTattoos(class_2487 nbt, CallbackInfo ci) {
        mo_mana$tattoos.readNbt(nbt);
    }
}
