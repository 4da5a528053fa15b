// Stand-in for Minecraft's class_1007 (the player entity renderer, with the first-person arms); only what this project uses.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_591<class_742> model) {
        super(model);
    }

    @Override
    public class_2960 method_3931(class_742 player) {
        return player.method_52814().comp_1626();
    }

    public void renderRightArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderArm(matrices, vertexConsumers, light, player, field_4737.field_3401, field_4737.field_3486);
    }

    public void renderLeftArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderArm(matrices, vertexConsumers, light, player, field_4737.field_27433, field_4737.field_3484);
    }

    // method_4220 and method_4221 are the game's names of the two above; atlasvfx's refmap names them renderRightArm/renderLeftArm.
    public void method_4220(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderRightArm(matrices, vertexConsumers, light, player);
    }

    public void method_4221(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderLeftArm(matrices, vertexConsumers, light, player);
    }

    /**
     * Draws the arm and sleeve with the model as it stands, unlike the game's renderer, which
     * first resets the model's pose, sets its angles and zeroes the arm's pitch.
     */
    private void renderArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player,
            class_630 arm, class_630 sleeve) {
        class_2960 skin = method_3931(player);
        arm.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23578(skin)), light, class_4608.field_21444);
        sleeve.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444);
    }
}
