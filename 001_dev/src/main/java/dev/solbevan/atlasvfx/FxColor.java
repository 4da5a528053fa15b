/*
 * Converts packed 0xRRGGBB colours to and from HSL and blends two colours channel by channel. A
 * triple from toHsl packs back through fromHsl to the same colour, up to rounding, and no method
 * keeps state.
 */
package dev.solbevan.atlasvfx;

import net.minecraft.class_3532;

// Mixes packed 0xRRGGBB colours used across VFX builders and the renderer
public final class FxColor {
    public static final int WHITE = 0xFFFFFF;

    private FxColor() {
    }

    /**
     * Each 8-bit channel is masked out and blended on its own, so no channel carries into its
     * neighbour.
     */
    public static int mix(int from, int to, float t) {
        int r = class_3532.method_48781(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = class_3532.method_48781(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = class_3532.method_48781(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    // Unpacks 0xRRGGBB into HSL: the hue in [0, 1) and the saturation/lightness in [0, 1]
    public static float[] toHsl(int color) {
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) * 0.5f;
        float c = max - min;
        // Grey has no hue, and returning here avoids dividing by a zero chroma below.
        if (c < 1.0e-6f) {
            return new float[]{0.0f, 0.0f, l};
        }
        float s = c / (1.0f - Math.abs(2.0f * l - 1.0f));
        float h;
        if (max == r) {
            // The red sector can go negative. For magenta (1, 0, 1), h = -1, giving -1/6, which
            // the wrap below turns into 0.833.
            h = ((g - b) / c) % 6.0f;
        } else if (max == g) {
            h = (b - r) / c + 2.0f;
        } else {
            h = (r - g) / c + 4.0f;
        }
        h /= 6.0f;
        if (h < 0.0f) {
            h += 1.0f;
        }
        return new float[]{h, class_3532.method_15363(s, 0.0f, 1.0f), l};
    }

    // Packs a standard HSL colour, with the hue floored into [0, 1) (clamping the rest) to 0xRRGGBB
    public static int fromHsl(float h, float s, float l) {
        s = class_3532.method_15363(s, 0.0f, 1.0f);
        l = class_3532.method_15363(l, 0.0f, 1.0f);
        // For example, 1.25 becomes 0.25 and -0.25 becomes 0.75.
        h -= (float) Math.floor(h); // wrap the hue into [0, 1)
        // The offsets 0, 8 and 4 pick the red, green and blue phases of the shared formula.
        int r = channel(hslChannel(0, h, s, l));
        int g = channel(hslChannel(8, h, s, l));
        int b = channel(hslChannel(4, h, s, l));
        return (r << 16) | (g << 8) | b;
    }

    private static float hslChannel(int n, float h, float s, float l) {
        // k is the hue in twelfths, shifted per channel, and the expression below clamps a
        // triangle wave to [-1, 1].
        float k = (n + h * 12.0f) % 12.0f;
        float a = s * Math.min(l, 1.0f - l);
        return l - a * Math.max(-1.0f, Math.min(Math.min(k - 3.0f, 9.0f - k), 1.0f));
    }

    private static int channel(float v) {
        return Math.round(class_3532.method_15363(v, 0.0f, 1.0f) * 255.0f);
    }
}
