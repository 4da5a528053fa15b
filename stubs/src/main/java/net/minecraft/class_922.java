// Stand-in for Minecraft's class_922 (a living entity renderer: its model and feature list); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737;
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    protected class_922(M model) {
        this.field_4737 = model;
    }

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    public boolean method_4046(class_3887<T, M> feature) {
        return field_4738.add(feature);
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /**
     * Unlike the game's renderer, this skips body rotation, scaling, visibility checks and the
     * name tag, and passes zero limb swing and head yaw and the plain overlay.
     */
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22905(-1f, -1f, 1f);
        matrices.method_46416(0f, -1.501f, 0f);
        field_4737.method_2819(entity, 0f, 0f, entity.field_6012 + tickDelta, 0f, entity.method_36455());
        field_4737.method_2828(matrices, vertexConsumers.getBuffer(class_1921.method_23578(method_3931(entity))),
                light, class_4608.field_21444, -1);
        float age = entity.field_6012 + tickDelta;
        for (class_3887<T, M> feature : field_4738) {
            feature.method_4199(matrices, vertexConsumers, light, entity, 0f, 0f, tickDelta, age, 0f, 0f);
        }
        matrices.method_22909();
    }
}
