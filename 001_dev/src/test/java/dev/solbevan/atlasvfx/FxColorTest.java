/*
 * Checks that FxColor's HSL conversion round-trips eight colours, including black, white and grey,
 * that hue wraps, and that mix blends each channel.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FxColorTest {
    @Test
    void hslRoundTripKeepsTheColour() {
        for (int color : new int[]{0xFF0000, 0x00FF00, 0x0000FF, 0x336699, 0xFFAA00, 0x808080, 0x000000, 0xFFFFFF}) {
            float[] hsl = FxColor.toHsl(color);
            assertEquals(color, FxColor.fromHsl(hsl[0], hsl[1], hsl[2]), Integer.toHexString(color));
        }
    }

    @Test
    void hueWrapsAndMixLerpsEachChannel() {
        // A hue of -0.25 wraps to 0.75.
        assertEquals(FxColor.fromHsl(0.75f, 1f, 0.5f), FxColor.fromHsl(-0.25f, 1f, 0.5f));
        assertEquals(0xFF0000, FxColor.fromHsl(1.0f, 1f, 0.5f));
        // Halfway from 0 to 255 is 127.5, which comes out as 0x7F, 127.
        assertEquals(0x7F7F7F, FxColor.mix(0x000000, 0xFFFFFF, 0.5f));
        assertEquals(0x00FF00, FxColor.mix(0xFF00FF, 0x00FF00, 1f));
    }
}
