/*
 * Draws an entity's overlay passes as one of its feature layers, fetching them from
 * CharacterEffects on each render call. When a replacement model is active, the passes go over
 * that model's root part with the replacement's texture; otherwise they cover the whole parent
 * model with the entity's own texture. animationProgress is the time value for every pass, so
 * pulsing and scrolling passes animate with the entity.
 */
package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.model.Replacements;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;

/**
 * Feature layer that draws an entity's overlay passes over its model, or over the replacement
 * model when one is active.
 */
public final class OverlayFeatureRenderer<T extends class_1309,
        M extends class_583<T>>
        extends class_3887<T, M> {

    public OverlayFeatureRenderer(class_3883<T, M> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 consumers, int light,
                            T livingEntity, float limbAngle, float limbDistance, float tickDelta,
                            float animationProgress, float headYaw, float headPitch) {
        // The cheapest checks run first, so nothing is looked up when no effects are in play,
        // during a shadow pass, or when the entity is invisible to the local player.
        if (!CharacterEffects.any()) return;
        if (!CharacterEffects.drawable(livingEntity)) return;
        List<OverlayPass> passes = CharacterEffects.overlaysOf(livingEntity);
        if (passes.isEmpty()) return;
        Replacements.Active replaced = Replacements.active(livingEntity);
        if (replaced != null) {
            // Draw over the replacement model's root with the replacement's texture
            CharacterEffects.drawPart(passes, replaced.model().root(),
                    replaced.replacement().texture(), matrices, consumers, light, animationProgress);
            return;
        }
        // Without a replacement, the passes cover the full parent model.
        CharacterEffects.drawModel(passes, method_17165(), method_23194(livingEntity),
                matrices, consumers, light, animationProgress);
    }
}
