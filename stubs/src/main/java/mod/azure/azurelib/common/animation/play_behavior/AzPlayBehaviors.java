// Stand-in for AzureLib's AzPlayBehaviors (the stock play behaviours); only what this project uses.
package mod.azure.azurelib.common.animation.play_behavior;

public final class AzPlayBehaviors {
    public static final AzPlayBehavior PLAY_ONCE = new AzPlayBehavior("play_once");
    public static final AzPlayBehavior LOOP = new AzPlayBehavior("loop");

    private AzPlayBehaviors() {
    }
}
