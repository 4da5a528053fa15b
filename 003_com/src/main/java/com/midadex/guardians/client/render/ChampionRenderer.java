package com.midadex.guardians.client.render;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.ChampionStyle;
import com.midadex.guardians.client.animation.ChampionAnimator;

import java.util.UUID;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;
import mod.azure.azurelib.common.render.entity.AzEntityRendererConfig;
import mod.azure.azurelib.common.render.layer.AzBlockAndItemLayer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_811;

/**
 * Renderer for the Chimera Champion, animated by {@link ChampionAnimator}.
 * The visible weapon is the model's {@code itemBone}, where the layer renders
 * the held stack. Every style except the rogue has its weapon scaled up.
 */
@Environment(EnvType.CLIENT)
public class ChampionRenderer extends AzEntityRenderer<ChampionEntity> {
    /**
     * Model and texture resolve under the trial_guardians namespace. The shadow radius is a
     * constant 0.6 for every champion.
     */
    public ChampionRenderer(class_5617.class_5618 ctx) {
        super(AzEntityRendererConfig.builder(
                        class_2960.method_60655("trial_guardians", "geo/chimera_champion.geo.json"),
                        class_2960.method_60655("trial_guardians", "textures/entity/chimera_champion.png"))
                .setAnimatorProvider(ChampionAnimator::new)
                .addRenderLayer(new WeaponLayer())
                .setShadowRadius(entity -> 0.6f)
                .build(), ctx);
    }

    /** Renders whatever the champion holds on its {@code itemBone}. */
    private static final class WeaponLayer extends AzBlockAndItemLayer<UUID, ChampionEntity> {
        private static final String ITEM_BONE = "itemBone";
        /** Scale applied to the weapon of every style except the rogue. */
        private static final float TWO_HANDED_SCALE = 1.5f;

        @Override
        public class_1799 itemStackForBone(AzBone bone, ChampionEntity animatable) {
            // The name must match the geo model's bone exactly, case included. Every other bone
            // gets null, so only itemBone shows the main-hand stack.
            return ITEM_BONE.equals(bone.getName()) ? animatable.method_6047() : null;
        }

        @Override
        protected class_811 getTransformTypeForStack(AzBone bone, class_1799 stack, ChampionEntity animatable) {
            // One transform mode for every stack, whatever the style.
            return class_811.field_4320;
        }

        @Override
        protected void renderItemForBone(AzRendererPipelineContext<UUID, ChampionEntity> context, AzBone bone,
                                         class_1799 stack, ChampionEntity animatable) {
            // Rogue keeps the item's native scale; the other styles get the
            // two-handed scale.
            if (animatable.getStyle() != ChampionStyle.ROGUE) {
                // The scale goes onto the pose stack before the super call so the item is drawn at
                // 1.5x. A null style is not ROGUE, so it is scaled too.
                context.poseStack().method_22905(TWO_HANDED_SCALE, TWO_HANDED_SCALE, TWO_HANDED_SCALE);
            }
            super.renderItemForBone(context, bone, stack, animatable);
        }
    }
}
