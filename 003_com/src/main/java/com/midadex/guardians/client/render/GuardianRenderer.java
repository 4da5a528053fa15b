package com.midadex.guardians.client.render;

import java.util.UUID;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;
import mod.azure.azurelib.common.render.entity.AzEntityRendererConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_5617;

/**
 * Shared renderer for guardian entities: the animator is injected, so each
 * renderer is just a model path, a texture path, an animator and a shadow
 * radius - no item-holding layers needed.
 */
@Environment(EnvType.CLIENT)
public class GuardianRenderer<T extends class_1297> extends AzEntityRenderer<T> {
    /**
     * Both paths resolve under the trial_guardians namespace. The animator is passed as a
     * supplier, so the config decides when to build one. The shadow radius is captured once and
     * shared by every entity of the type.
     */
    public GuardianRenderer(class_5617.class_5618 ctx, String modelPath, String texturePath,
                            Supplier<AzAnimator<UUID, T>> animator, float shadowRadius) {
        super(AzEntityRendererConfig.builder(
                        class_2960.method_60655("trial_guardians", modelPath),
                        class_2960.method_60655("trial_guardians", texturePath))
                .setAnimatorProvider(animator)
                .setShadowRadius(entity -> shadowRadius)
                .build(), ctx);
    }
}
