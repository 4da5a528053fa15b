// Stand-in for Minecraft's class_315 (the game options); only what this project uses.
package net.minecraft;

public class class_315 {
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    public class_7172<class_4066> method_42475() {
        return particles;
    }
}
