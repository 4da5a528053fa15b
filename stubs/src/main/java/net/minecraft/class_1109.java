// Stand-in for Minecraft's class_1109 (a sound instance played at the listener, as UI sounds are); only what this project uses.
package net.minecraft;

public record class_1109(class_3414 sound, float pitch, float volume) implements class_1113 {
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, pitch, volume);
    }
}
