// Stand-in for Minecraft's class_2398 (the particle types); only what this project uses.
package net.minecraft;

/**
 * Each particle type here is a bare, unregistered object, while the game registers every one under
 * its own id.
 */
public final class class_2398 {
    public static final class_2400 field_11202 = new class_2400();
    public static final class_2400 field_11204 = new class_2400();
    public static final class_2400 field_11205 = new class_2400();
    public static final class_2400 field_11207 = new class_2400();
    public static final class_2400 field_11227 = new class_2400();
    public static final class_2400 field_11231 = new class_2400();
    public static final class_2400 field_11236 = new class_2400();
    public static final class_2400 field_11237 = new class_2400();
    public static final class_2400 field_11238 = new class_2400();
    public static final class_2400 field_11239 = new class_2400();
    public static final class_2400 field_11240 = new class_2400();
    public static final class_2400 field_11241 = new class_2400();
    public static final class_2400 field_11247 = new class_2400();
    public static final class_2400 field_11251 = new class_2400();
    public static final class_2400 field_17430 = new class_2400();
    public static final class_2400 field_17909 = new class_2400();
    public static final class_2400 field_27783 = new class_2400();
    public static final class_2400 field_28479 = new class_2400();
    public static final class_2400 field_29644 = new class_2400();
    public static final class_2400 field_11215 = new class_2400();
    public static final class_2400 field_11248 = new class_2400();
    public static final class_2400 field_11249 = new class_2400();
    public static final class_2400 field_28013 = new class_2400();
    public static final class_2400 field_47494 = new class_2400();
    public static final class_2396<class_2388> field_11217 = new class_2396<>(false) { }; // block

    private class_2398() {
    }
}
