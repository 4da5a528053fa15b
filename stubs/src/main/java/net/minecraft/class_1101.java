// Stand-in for Minecraft's class_1101 (a moving sound instance that updates itself every tick); only what this project uses.
package net.minecraft;

public abstract class class_1101 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 category;
    protected boolean field_5446; // repeats
    protected int field_5451; // repeat delay
    protected float field_5442 = 1f; // volume
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    private boolean done;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
        this.category = category;
    }

    public abstract void method_16896();

    protected final void method_24876() {
        done = true;
    }
}
