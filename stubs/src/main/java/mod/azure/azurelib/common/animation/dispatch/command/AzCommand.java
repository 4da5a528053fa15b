// Stand-in for AzureLib's AzCommand (an animation command sent for an entity; here it is recorded per entity and controller, and a server entity's commands reach the client entity with the same id); only what this project uses.
package mod.azure.azurelib.common.animation.dispatch.command;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehavior;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3218;

public record AzCommand(String controller, String animation, AzPlayBehavior behavior, float speed) {
    private static final Map<class_1297, Map<String, AzCommand>> PLAYING = new WeakHashMap<>();

    public static AzCommand create(String controller, String animation, AzPlayBehavior behavior) {
        return new AzCommand(controller, animation, behavior, 1.0f);
    }

    public static AzCommand create(String controller, String animation, AzPlayBehavior behavior, float speed) {
        return new AzCommand(controller, animation, behavior, speed);
    }

    /** A command that stops whatever the controller plays. */
    public static AzCommand stop(String controller) {
        return new AzCommand(controller, null, null, 1.0f);
    }

    public void sendForEntity(class_1297 entity) {
        apply(entity);
        class_310 client = class_310.method_1551();
        if (entity.method_37908() instanceof class_3218 && client != null && client.field_1687 != null) {
            class_1297 twin = client.field_1687.method_8469(entity.method_5628());
            if (twin != null && twin != entity) {
                apply(twin);
            }
        }
    }

    private void apply(class_1297 entity) {
        Map<String, AzCommand> controllers = PLAYING.computeIfAbsent(entity, e -> new HashMap<>());
        if (animation == null) {
            controllers.remove(controller);
        } else {
            controllers.put(controller, this);
        }
    }

    /** The command last played on the entity's controller, or null. */
    public static AzCommand playing(class_1297 entity, String controller) {
        Map<String, AzCommand> controllers = PLAYING.get(entity);
        return controllers == null ? null : controllers.get(controller);
    }
}
