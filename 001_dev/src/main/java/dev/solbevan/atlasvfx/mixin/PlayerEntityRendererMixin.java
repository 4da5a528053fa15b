/*
 * Both the arm and the hand render of each side go through one shared path. The incoming provider
 * is swapped for a per-arm seam provider, and the vanilla render draws into it. The effects are
 * then drawn into that same provider, and only after that is the seam finished.
 */
package dev.solbevan.atlasvfx.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.model.Replacements;
import dev.solbevan.atlasvfx.parity.ProviderSeam;

import net.minecraft.class_1007;
import net.minecraft.class_1306;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The arm paths: each arm/hand render runs with the parity seam's per-arm provider, and on
 * return the character effects of the same arm are drawn into that provider, either on a
 * {@link Replacements} arm or on the vanilla arm and sleeve.
 */
@Mixin(class_1007.class)
abstract class PlayerEntityRendererMixin {

    @WrapMethod(method = {"renderRightArm", "renderRightHand"})
    private void atlasvfx$seamRightArm(net.minecraft.class_4587 matrices,
            net.minecraft.class_4597 vertexConsumers, int light, class_742 player,
            Operation<Void> original) {
        // The side constant passed here is the one overlays maps to the model's field_3401 and
        // field_3486 parts.
        arm(class_1306.field_6183, matrices, vertexConsumers, light, player, original);
    }

    @WrapMethod(method = {"renderLeftArm", "renderLeftHand"})
    private void atlasvfx$seamLeftArm(net.minecraft.class_4587 matrices,
            net.minecraft.class_4597 vertexConsumers, int light, class_742 player,
            Operation<Void> original) {
        arm(class_1306.field_6182, matrices, vertexConsumers, light, player, original);
    }

    private void arm(class_1306 side, net.minecraft.class_4587 matrices,
            net.minecraft.class_4597 vertexConsumers, int light, class_742 player,
            Operation<Void> original) {
        // wrapArm may return the caller's provider unchanged. That case is checked in the finally
        // block so finish only runs on a provider the seam created.
        net.minecraft.class_4597 wrapped = ProviderSeam.wrapArm(player, side, vertexConsumers);
        try {
            original.call(matrices, wrapped, light, player);
            // The overlays are drawn inside the try so they land in the wrapped provider before it
            // is finished. Finish still runs if either call throws.
            overlays(side, matrices, wrapped, light, player);
        } finally {
            if (wrapped != vertexConsumers) {
                ProviderSeam.finish(wrapped);
            }
        }
    }

    private void overlays(class_1306 side, net.minecraft.class_4587 matrices,
            net.minecraft.class_4597 consumers, int light, class_742 player) {
        // With no character effects active, this returns before the model lookup, so no
        // Replacements arm is drawn either.
        if (!CharacterEffects.any()) {
            return;
        }
        // The mixin is not a subtype of the player renderer, so this is cast through Object to
        // reach method_4038.
        class_591<class_742> model = ((class_1007) (Object) this).method_4038();
        Replacements.PosedArm replaced = Replacements.drawArm(player, side, model, matrices, consumers, light);
        // A null result means no replacement arm was drawn, so the vanilla arm and sleeve are used
        // below.
        if (replaced != null) {
            CharacterEffects.drawArm(player, replaced.bone(), null, replaced.texture(), matrices, consumers, light);
            return;
        }
        CharacterEffects.drawArm(player, side == class_1306.field_6183 ? model.field_3401 : model.field_27433,
                side == class_1306.field_6183 ? model.field_3486 : model.field_3484,
                player.method_52814().comp_1626(), matrices, consumers, light);
    }
}
