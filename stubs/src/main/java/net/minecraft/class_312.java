// Stand-in for Minecraft's class_312 (the mouse: cursor and button events turn the view, press the attack and use keys, or go to the open screen); only what this project uses.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double field_1795; // cursor x, window pixels
    private double field_1794; // cursor y
    private double field_1789; // motion since the view last turned
    private double field_1787;
    private int held = -1;

    public class_312(class_310 client) {
        this.client = client;
    }

    public double method_1603() {
        return field_1795;
    }

    public double method_1604() {
        return field_1794;
    }

    public void method_1601(long window, int button, int action, int mods) {
        boolean pressed = action == 1;
        held = pressed ? button : -1;
        class_437 screen = client.field_1755;
        if (screen != null) {
            double scale = client.method_22683().method_4495();
            if (pressed) {
                screen.method_25402(field_1795 / scale, field_1794 / scale, button);
            } else {
                screen.method_25406(field_1795 / scale, field_1794 / scale, button);
            }
            return;
        }
        class_304 key = button == 0 ? client.field_1690.field_1886 : button == 1 ? client.field_1690.field_1904 : null;
        if (key != null) {
            key.method_23481(pressed);
            if (pressed) {
                key.press();
            }
        }
    }

    public void method_1600(long window, double x, double y) {
        class_437 screen = client.field_1755;
        double scale = client.method_22683().method_4495();
        if (screen != null && held != -1) {
            screen.method_25403(x / scale, y / scale, held, (x - field_1795) / scale, (y - field_1794) / scale);
        } else if (screen == null) {
            field_1789 += x - field_1795;
            field_1787 += y - field_1794;
        }
        field_1795 = x;
        field_1794 = y;
    }

    public void method_1606() {
        if (client.field_1724 != null && client.field_1755 == null) {
            client.field_1724.method_5872(field_1789, field_1787);
        }
        field_1789 = 0;
        field_1787 = 0;
    }
}
