// Stand-in for Minecraft's class_9282 (a dyed colour carried by an item, e.g. leather armor); only what this project uses.
package net.minecraft;

import java.util.List;

public record class_9282(int rgb, boolean showInTooltip) {
    /** The stack's dyed colour (opaque), or the default when it carries none. */
    public static int method_57470(class_1799 stack, int defaultColor) {
        class_9282 dyed = stack.method_57824(class_9334.field_49644);
        return dyed != null ? 0xFF000000 | dyed.rgb() : defaultColor;
    }

    /** A copy of the stack dyed with the dyes mixed into its colour: channels averaged, brightness kept at the brightest. */
    public static class_1799 method_57471(class_1799 stack, List<class_1769> dyes) {
        class_1799 result = stack.method_46651(1);
        int r = 0, g = 0, b = 0, brightest = 0, count = 0;
        class_9282 current = stack.method_57824(class_9334.field_49644);
        if (current != null) {
            int c = current.rgb();
            r += c >> 16 & 0xFF;
            g += c >> 8 & 0xFF;
            b += c & 0xFF;
            brightest += Math.max(c >> 16 & 0xFF, Math.max(c >> 8 & 0xFF, c & 0xFF));
            count++;
        }
        for (class_1769 dye : dyes) {
            int c = dye.color();
            r += c >> 16 & 0xFF;
            g += c >> 8 & 0xFF;
            b += c & 0xFF;
            brightest += Math.max(c >> 16 & 0xFF, Math.max(c >> 8 & 0xFF, c & 0xFF));
            count++;
        }
        if (count == 0) {
            return result;
        }
        r /= count;
        g /= count;
        b /= count;
        float gain = (float) (brightest / count) / Math.max(1, Math.max(r, Math.max(g, b)));
        int rgb = (int) (r * gain) << 16 | (int) (g * gain) << 8 | (int) (b * gain);
        result.method_57379(class_9334.field_49644, new class_9282(rgb, current == null || current.showInTooltip()));
        return result;
    }
}
