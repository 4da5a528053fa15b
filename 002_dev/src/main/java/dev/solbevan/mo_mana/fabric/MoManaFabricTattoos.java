package dev.solbevan.mo_mana.fabric;

import dev.solbevan.mo_mana.client.fx.TattooFx;
import dev.solbevan.mo_mana.client.render.TattooFeatureRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_583;

/**
 * Client entrypoint beside {@link MoManaFabricClient}: adds the tattoo glow layer to the player
 * renderer through Fabric's feature-renderer callback. A marked player's body and arms glow; the
 * head and hat stay bare. (The wizard renderer adds its own layer.)
 */
public final class MoManaFabricTattoos implements ClientModInitializer {
    @Override
    @SuppressWarnings("unchecked")
    public void onInitializeClient() {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            if (type == class_1299.field_6097) {
                helper.register(new TattooFeatureRenderer<class_1309, class_583<class_1309>>(
                        renderer, TattooFx::isMarked, false));
            }
        });
    }
}
