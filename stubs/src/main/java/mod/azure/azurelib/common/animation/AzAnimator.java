// Stand-in for AzureLib's AzAnimator (owns an animatable's controllers and poses it each frame); only what this project uses.
package mod.azure.azurelib.common.animation;

import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;

import net.minecraft.class_2960;

public abstract class AzAnimator<K, T> {
    private final AzAnimationControllerContainer<T> controllers = new AzAnimationControllerContainer<>();
    private final AzAnimationContext<T> context = new AzAnimationContext<>();
    private boolean registered;

    public abstract void registerControllers(AzAnimationControllerContainer<T> controllers);

    public abstract class_2960 getAnimationLocation(T animatable);

    public void setCustomAnimations(T animatable, float partialTick) {
    }

    public AzAnimationContext<T> context() {
        return context;
    }

    public AzAnimationControllerContainer<T> getAnimationControllerContainer() {
        if (!registered) {
            registered = true;
            registerControllers(controllers);
        }
        return controllers;
    }

    /** One frame: brings the controllers up to date, then runs the procedural passes. */
    public void animate(T animatable, float partialTick) {
        getAnimationControllerContainer();
        setCustomAnimations(animatable, partialTick);
    }
}
