/*
 * Adds a tattoo layer to living-entity models. It skips invisible or unmarked entities, then
 * redraws the parent model full-bright with the tattoo texture and, when bright enough, a second
 * additive pass. Brightness mixes TattooFx's `breathe` and `surge` values with the configured glow
 * colour. For biped models, the head and hat can be hidden during both passes, and their earlier
 * visibility is restored in a `finally` block. TattooFx is then told the surge level through
 * `shed`.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.fx.TattooFx;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_583;
import net.minecraft.class_630;

/**
 * Draws the model again with the glowing tattoo texture on marked entities,
 * plus an additive bloom that flares when the tattoos surge.
 */
public class TattooFeatureRenderer<T extends class_1309, M extends class_583<T>>
        extends class_3887<T, M> {
    public static final class_2960 TEXTURE = MoMana.id("textures/mob/tattoos.png");

    private final Predicate<T> marked;
    private final boolean includeHead;

    /** Without {@code includeHead}, a biped's head and hat are hidden during the tattoo pass. */
    public TattooFeatureRenderer(class_3883<T, M> context, Predicate<T> marked,
                                 boolean includeHead) {
        super(context);
        this.marked = marked;
        this.includeHead = includeHead;
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 consumers, int light,
                            T entity, float limbAngle, float limbDistance, float tickDelta,
                            float animationProgress, float headYaw, float headPitch) {
        // An invisible entity gets no tattoos. The marked predicate given to the constructor
        // chooses which entities are marked.
        if (entity.method_5767() || !marked.test(entity)) {
            return;
        }

        class_4588 buffer = consumers.getBuffer(class_1921.method_42600(TEXTURE));
        // Only biped models have a head and hat to hide. For any other model both stay null, and
        // the whole model is drawn.
        class_630 head = includeHead ? null : headOf(method_17165());
        class_630 hat = includeHead ? null : hatOf(method_17165());
        // The visibility flags are saved before hiding, so parts that were already hidden stay
        // hidden after the pass.
        boolean headWasVisible = head != null && head.field_3665;
        boolean hatWasVisible = hat != null && hat.field_3665;
        if (head != null) {
            head.field_3665 = false;
        }
        if (hat != null) {
            hat.field_3665 = false;
        }

        int colour = MoManaConfig.get().tattoos.glowColour;
        float breathe = TattooFx.breathe(entity, tickDelta);
        float surge = TattooFx.surge(entity, tickDelta);
        try {
            // The glow never goes out between spells.
            float body = Math.min(1f, 0.72f + 0.18f * breathe + 0.30f * surge);
            // The value 15728880 is the maximum packed block and sky light, so the tattoos look
            // lit even in darkness.
            method_17165().method_2828(matrices, buffer, 15728880,
                    class_4608.field_21444, scaleAlpha(colour, body));

            // Additive bloom: faint when quiet, a flare when surging.
            float bloom = 0.18f * breathe + 0.95f * surge;
            // Values at or below 0.02 would be almost invisible, so the second model pass is
            // skipped then.
            if (bloom > 0.02f) {
                class_4588 glow = consumers.getBuffer(class_1921.method_23026(TEXTURE));
                method_17165().method_2828(matrices, glow, 15728880,
                        class_4608.field_21444, scaleRgb(colour, Math.min(1f, bloom)));
            }
        } finally {
            // Restoring inside `finally` means a failed draw cannot leave the head or hat hidden
            // for later renders.
            if (head != null) {
                head.field_3665 = headWasVisible;
            }
            if (hat != null) {
                hat.field_3665 = hatWasVisible;
            }
        }

        // Runs after the head and hat are restored, using the same surge value as the passes
        // above.
        TattooFx.shed(entity, surge);
    }

    /** Scales the colour's own alpha, keeping its tint whole. */
    private static int scaleAlpha(int argb, float by) {
        // For example, 0x80FF8800 scaled by 0.5 gives alpha 128 × 0.5 = 64, so the result is
        // 0x40FF8800.
        int alpha = Math.round((argb >>> 24) * class_3532.method_15363(by, 0f, 1f));
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /** Scales the tint by the factor and the colour's alpha, at full alpha, for additive passes. */
    private static int scaleRgb(int argb, float by) {
        // The factor, clamped to 0–1, is multiplied by the colour's own alpha fraction. For
        // example, 0x80FF8800 at factor 1 gives k ≈ 0.502 and a result of 0xFF804400.
        float k = class_3532.method_15363(by, 0f, 1f) * ((argb >>> 24) / 255f);
        int r = Math.round(((argb >> 16) & 0xFF) * k);
        int g = Math.round(((argb >> 8) & 0xFF) * k);
        int b = Math.round((argb & 0xFF) * k);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static class_630 headOf(class_583<?> model) {
        return model instanceof class_572<?> biped ? biped.field_3398 : null;
    }

    private static class_630 hatOf(class_583<?> model) {
        return model instanceof class_572<?> biped ? biped.field_3394 : null;
    }
}
