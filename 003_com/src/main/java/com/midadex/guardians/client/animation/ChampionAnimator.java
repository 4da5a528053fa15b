package com.midadex.guardians.client.animation;

import com.midadex.guardians.boss.champion.ChampionEntity;

import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.impl.AzEntityAnimator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the Chimera Champion's independent animation controllers: a base track,
 * a dash track and an attack track, so each can play without replacing the others.
 */
@Environment(EnvType.CLIENT)
public class ChampionAnimator extends AzEntityAnimator<ChampionEntity> {

    // All tracks live in one animation file; each controller picks its own.
    private static final class_2960 ANIMATIONS = class_2960.method_60655(
            "trial_guardians", "animations/chimera_champion.animation.json");

    /**
     * Base blends over 5 ticks, while dash and attacks use 2, so short moves start and stop
     * quickly instead of crossfading slowly.
     */
    @Override
    public void registerControllers(AzAnimationControllerContainer<ChampionEntity> controllers) {
        // Separate controllers so dashes and attacks can layer on top of the base
        // track instead of replacing it.
        controllers.add(AzAnimationController.builder(this, "base_controller")
                .setTransitionLength(5)
                .build());
        controllers.add(AzAnimationController.builder(this, "dash")
                .setTransitionLength(2)
                .build());
        controllers.add(AzAnimationController.builder(this, "attacks")
                .setTransitionLength(2)
                .build());
    }

    /**
     * Every champion resolves to the same shared file; the instance passed in is not consulted.
     */
    @Override
    public @NotNull class_2960 getAnimationLocation(ChampionEntity animatable) {
        return ANIMATIONS;
    }
}
