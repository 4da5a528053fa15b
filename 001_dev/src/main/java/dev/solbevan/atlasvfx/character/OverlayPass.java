package dev.solbevan.atlasvfx.character;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

/**
 * Overlay primitives drawn over a character's model: glint, glow, scrolling energy and end sky.
 */
public sealed interface OverlayPass {

    /**
     * The layer for one draw. {@code skin} is the entity's own texture, used by passes that
     * draw over it. {@code time} is in ticks.
     */
    class_1921 layer(class_2960 skin, float time);

    /** ARGB color for a draw.
     *
     * @param time same time base as {@link #layer}
     */
    int color(float time);

    /** Whether the pass is drawn at full brightness (15728880). */
    boolean emissive();

    /** The vanilla enchantment glint. */
    record Glint() implements OverlayPass {
        @Override public class_1921 layer(class_2960 skin, float time) {
            return class_1921.method_23591();
        }

        @Override public int color(float time) {
            return 0xFFFFFFFF;
        }

        @Override public boolean emissive() {
            return false;
        }
    }

    /**
     * An emissive overlay of the entity's own skin, colored {@code rgb} scaled by
     * strength × (1 - pulse + pulse × beat), clamped to 0..1, with a sine beat over time.
     *
     * @param pulse how much the beat modulates brightness: 0 = flat, 1 = full swing
     */
    record Glow(int rgb, float strength, float pulse) implements OverlayPass {
        @Override public class_1921 layer(class_2960 skin, float time) {
            return class_1921.method_23026(skin);
        }

        @Override public int color(float time) {
            // beat ranges from 0 to 1, with a period of 2π/0.15, about 41.9 ticks.
            float beat = 0.5f + 0.5f * class_3532.method_15374(time * 0.15f);
            // For example, strength 1 and pulse 0.5 give 0.5 at beat 0 and 1.0 at beat 1. A
            // strength above 1 saturates at the clamp.
            float alpha = class_3532.method_15363(
                    strength * (1f - pulse + pulse * beat), 0f, 1f);
            // The brightness goes into the RGB channels; the alpha byte always stays at FF.
            return 0xFF000000 | scaled(rgb, alpha);
        }

        @Override public boolean emissive() {
            return true;
        }
    }

    /**
     * Scrolling emissive energy: a dedicated texture sliding over time, tinted {@code rgb}.
     *
     * @param texture the energy texture, e.g. {@link #CREEPER} or {@link #WITHER}
     * @param speed scroll speed multiplier; the offset advances by 0.01 × speed per tick
     */
    record Energy(class_2960 texture, int rgb, float speed) implements OverlayPass {
        /** Vanilla charged-creeper armor texture. */
        public static final class_2960 CREEPER =
                class_2960.method_60656("textures/entity/creeper/creeper_armor.png");
        /** Vanilla wither armor texture. */
        public static final class_2960 WITHER =
                class_2960.method_60656("textures/entity/wither/wither_armor.png");

        /** Both UV offsets are the fractional part of the scroll amount. */
        @Override public class_1921 layer(class_2960 skin, float time) {
            float scroll = time * 0.01f * speed;
            // For example, at time 130 and speed 1 the scroll is 1.3, so both offsets are 0.3. A
            // negative time or speed gives a negative remainder.
            return class_1921.method_23018(texture, scroll % 1f, scroll % 1f);
        }

        @Override public int color(float time) {
            // rgb is ORed in unmasked, so any bits above 0xFFFFFF in rgb merge with the alpha
            // byte.
            return 0xFF000000 | rgb;
        }

        @Override public boolean emissive() {
            return true;
        }
    }

    /**
     * Draws the end sky over the model's mesh.
     */
    record EndSky() implements OverlayPass {
        @Override public class_1921 layer(class_2960 skin, float time) {
            return class_1921.method_23574();
        }

        @Override public int color(float time) {
            return 0xFFFFFFFF;
        }

        @Override public boolean emissive() {
            return true;
        }
    }

    private static int scaled(int rgb, float m) {
        // Each channel is rounded separately; for example, 0x80 × 0.5 = 64.
        int r = Math.round(((rgb >> 16) & 0xFF) * m);
        int g = Math.round(((rgb >> 8) & 0xFF) * m);
        int b = Math.round((rgb & 0xFF) * m);
        return (r << 16) | (g << 8) | b;
    }
}
