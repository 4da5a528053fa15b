// Stand-in for Minecraft's class_304 (a key binding; the host presses it by its translation key); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A key binding that counts presses for method_1436 to use up one at a time.
 */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        ALL.add(this);
    }

    // Opening a screen lets go of every key, as the game does.
    public static void method_1437() {
        for (class_304 key : ALL) {
            key.pressed = false;
            key.timesPressed = 0;
        }
    }

    public String method_1431() {
        return translationKey;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /**
     * Names here are built in English from the raw code, while Minecraft gives translated key
     * names.
     */
    public class_2561 method_16007() {
        if (type == class_3675.class_307.field_1672) {
            return class_2561.method_43470(code == 0 ? "Left Button" : code == 1 ? "Right Button" : "Button " + (code + 1));
        }
        return class_2561.method_43470(code > 32 && code < 97 ? String.valueOf((char) code) : code == 340 ? "Left Shift" : "Key " + code);
    }

    public void press() {
        timesPressed++;
    }

    private boolean pressed;

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean method_1415() {
        return code == -1;
    }
}
