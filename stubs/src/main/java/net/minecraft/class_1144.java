// Stand-in for Minecraft's class_1144 (the sound manager; playing does nothing here); only what this project uses.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 sound) {
    }
}
