package com.midadex.guardians.client.animation;

import com.midadex.guardians.boss.GuardianBossEntity;

import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.impl.AzEntityAnimator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * Base animator for Guardian bosses that have a single animation file with one
 * controller named {@code base}. Subclasses pick the {@code .animation.json} file
 * and add any procedural passes via {@code setCustomAnimations}.
 */
@Environment(EnvType.CLIENT)
public class GuardianAnimator<T extends GuardianBossEntity> extends AzEntityAnimator<T> {

    /** How many ticks the {@code base} controller blends between state changes. */
    protected static final int TRANSITION_TICKS = 3;

    /**
     * Resolved once in the constructor, so every entity drawn by this animator reads the same
     * file.
     */
    private final class_2960 animationFile;

    /**
     * @param animationPath path relative to the {@code trial_guardians} namespace,
     *                      e.g. {@code "animations/hydra.animation.json"}
     */
    public GuardianAnimator(String animationPath) {
        // animationPath is taken as the path part only; the namespace is always trial_guardians.
        this.animationFile = class_2960.method_60655("trial_guardians", animationPath);
    }

    @Override
    public void registerControllers(AzAnimationControllerContainer<T> controllers) {
        // Subclasses that don't override this, such as the hydra and phoenix animators, get only
        // this one controller with a 3-tick blend.
        controllers.add(AzAnimationController.builder(this, "base")
                .setTransitionLength(TRANSITION_TICKS)
                .build());
    }

    @Override
    public @NotNull class_2960 getAnimationLocation(T animatable) {
        return animationFile;
    }
}
