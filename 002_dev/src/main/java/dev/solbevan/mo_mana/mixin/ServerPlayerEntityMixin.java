/*
 * Gives each server player a RuneKnowledge and exposes it through RuneKnowledgeHolder. The
 * knowledge is written into the player's NBT compound at the end of the save method. It is read
 * back from that compound at the end of the load method, so it survives saving and reloading.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeHolder;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps a server player's rune knowledge and saves it with the player under {@code MoManaRunes}. */
@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin implements RuneKnowledgeHolder {

    /**
     * Lives as long as this player object; a newly made player holds a fresh RuneKnowledge until
     * the load hook fills it.
     */
    @Unique
    private final RuneKnowledge mo_mana$runeKnowledge = new RuneKnowledge();

    @Override
    public RuneKnowledge mo_mana$getRuneKnowledge() {
        return mo_mana$runeKnowledge;
    }

    /**
     * At TAIL the rest of the player's data has been written, so this only adds the knowledge to
     * the compound.
     */
    @Inject(method = "method_5652(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$writeRunes(class_2487 nbt, CallbackInfo ci) {
        mo_mana$runeKnowledge.writeNbt(nbt);
    }

    /**
     * Runs after the player's own fields are loaded, filling the knowledge from the same compound.
     */
    @Inject(method = "method_5749(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$readRunes(class_2487 nbt, CallbackInfo ci) {
        mo_mana$runeKnowledge.readNbt(nbt);
    }
}
