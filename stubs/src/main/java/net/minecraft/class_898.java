// Stand-in for Minecraft's class_898 (the entity render dispatcher: finds an entity's renderer and calls it); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();

    /** The camera's rotation: the dispatcher draws through the game renderer's camera. */
    public Quaternionf method_24197() {
        return class_310.method_1551().field_1773.method_19418().method_23767();
    }

    public <E extends class_1297> void register(class_1299<E> type, class_897<? super E> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        return (class_897<? super T>) renderers.get(entity.method_5864());
    }

    public <E extends class_1297> void render(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) return;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.render(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
