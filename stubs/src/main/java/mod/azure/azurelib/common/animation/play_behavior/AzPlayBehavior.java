// Stand-in for AzureLib's AzPlayBehavior (how an animation plays: once, looped); only what this project uses.
package mod.azure.azurelib.common.animation.play_behavior;

public record AzPlayBehavior(String name) {
}
