// Stand-in for Minecraft's class_2498 (a block's sound group: its break sound, volume and pitch); only what this project uses.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11544 = new class_2498(1.0F, 1.0F, new class_3414()); // stone

    private final float volume;
    private final float pitch;
    private final class_3414 breakSound;

    public class_2498(float volume, float pitch, class_3414 breakSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
    }

    public float method_10597() {
        return volume;
    }

    public float method_10599() {
        return pitch;
    }

    public class_3414 method_10595() {
        return breakSound;
    }
}
