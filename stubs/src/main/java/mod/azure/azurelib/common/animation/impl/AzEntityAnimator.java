// Stand-in for AzureLib's AzEntityAnimator (an animator for entities; plays the commands sent for the entity); only what this project uses.
package mod.azure.azurelib.common.animation.impl;

import java.util.UUID;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.command.AzCommand;

import net.minecraft.class_1297;

public abstract class AzEntityAnimator<T extends class_1297> extends AzAnimator<UUID, T> {
    @Override
    public void animate(T animatable, float partialTick) {
        for (AzAnimationController<T> controller : getAnimationControllerContainer().getAll()) {
            AzCommand command = AzCommand.playing(animatable, controller.name());
            if (command == null) {
                controller.stop();
            } else {
                controller.play(command.animation(), command.behavior(), command.speed());
            }
        }
        super.animate(animatable, partialTick);
    }
}
