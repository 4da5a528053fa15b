// Stand-in for Minecraft's class_304 (a key binding; the host presses it by its translation key); only what this project uses.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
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

    public class_2561 method_16007() {
        return class_2561.method_43470(code > 32 && code < 97 ? String.valueOf((char) code) : "Key " + code);
    }

    public void press() {
        timesPressed++;
    }
}
