// Stand-in for Minecraft's class_759 (the first-person hand renderer: draws the bare main arm; held items are not drawn here); only what this project uses.
package net.minecraft;

public class class_759 {
    private final class_898 field_4046;

    public class_759(class_898 dispatcher) {
        this.field_4046 = dispatcher;
    }

    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        float pitch = player.method_5695(tickDelta);
        // Swing and equip progress are always passed as zero, so the arm is drawn with none of the
        // swing or equip movement Minecraft works out from the player.
        method_3228(player, tickDelta, pitch, class_1268.field_5808, 0f, player.method_6047(), 0f, matrices, vertexConsumers, light);
        method_3228(player, tickDelta, pitch, class_1268.field_5810, 0f, player.method_6079(), 0f, matrices, vertexConsumers, light);
    }

    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item,
            float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (hand == class_1268.field_5808 && item.method_7960()) {
            class_1007 renderer = (class_1007) field_4046.method_3953(player);
            if (player.method_6068() == class_1306.field_6183) {
                renderer.method_4220(matrices, vertexConsumers, light, player);
            } else {
                renderer.method_4221(matrices, vertexConsumers, light, player);
            }
        }
    }
}
