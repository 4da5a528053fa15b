// Stand-in for Minecraft's class_315 (the game options); only what this project uses.
package net.minecraft;

/**
 * Options keep fixed defaults and read no file, unlike Minecraft's, which load the options file.
 */
public class class_315 {
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, 340, "key.categories.movement");
    public boolean field_1842; // the HUD is hidden (F1)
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
