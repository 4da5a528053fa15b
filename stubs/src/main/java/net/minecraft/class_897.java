// Stand-in for Minecraft's class_897 (an entity renderer); only what this project uses.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected float field_4673;
    protected float field_4672 = 1.0F;
    protected class_898 field_4676;

    protected class_897() {
    }

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.dispatcher();
    }

    public abstract class_2960 method_3931(T entity);

    /** The named render the dispatcher calls; it is method_3936 under another name. */
    public void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        return true;
    }
}
