package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.client.fx.CastFxStyle;
import dev.solbevan.mo_mana.client.fx.HudCircleFx;
import dev.solbevan.mo_mana.client.render.CastingCircleRenderer;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;

import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Transient casting circle at the screen centre for {@code CastCircleFlashS2CPayload}, drawn with
 * {@link CastingCircleRenderer}'s colour and spin and faded on the client's own clock.
 *
 * <p>{@link #strength(int)} scales it by the light level at the player's eyes, so a cast in the dark
 * draws a weaker circle. {@link #opacity(long)} is a soft ease-in/out pulse and multiplies that strength.
 * A catastrophe tints the circle red.
 */
public final class CastCircleFlash {
    /**
     * Fade timings in milliseconds; the flash lasts FADE_IN_MS + FADE_OUT_MS = 500 ms in total,
     * after which render clears it.
     */
    private static final long FADE_IN_MS = 60L;
    private static final long FADE_OUT_MS = 440L;
    private static final float PEAK_ALPHA = 0.35F;
    /** Strength at light level 0, as a fraction of full strength. */
    private static final float DARK_SHARE = 0.40F;

    /**
     * Null when no flash is showing; accept replaces any flash still running rather than queueing
     * a second one.
     */
    private static CastingPose circle;
    private static long startedAt;
    /** Tints the circle red for a catastrophic cast. */
    private static boolean catastrophe;

    private CastCircleFlash() {
    }

    public static void accept(CastCircleFlashS2CPayload payload) {
        ManipulationTier[] tiers = ManipulationTier.values();
        circle = new CastingPose(
            CastStage.IDLE,
            true,
            payload.rune(),
            tiers[Math.max(0, Math.min(payload.tier(), tiers.length - 1))],
            payload.seed());
        // Timing uses the client's own millisecond clock, so the fade does not depend on server
        // ticks or on when the packet was sent.
        startedAt = class_156.method_658();
        catastrophe = payload.catastrophe();
    }

    public static void clear() {
        circle = null;
    }

    public static void render(class_332 context, float tickDelta) {
        if (circle == null) {
            return;
        }
        long elapsedMs = class_156.method_658() - startedAt;
        // Expiry is checked before the GUI-hidden test, so a flash that runs out while F1 is on is
        // still cleared.
        if (elapsedMs >= FADE_IN_MS + FADE_OUT_MS) {
            clear();
            return;
        }
        class_310 client = class_310.method_1551();
        // Hidden together with the rest of the GUI (F1).
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
            return;
        }
        float strength = opacity(elapsedMs) * strength(lightAt(client));
        float alpha = strength * PEAK_ALPHA;
        // Skips the draw once the circle is almost invisible; opacity is exactly 0 at both ends of
        // the pulse.
        if (alpha <= 0.005F) {
            return;
        }
        // Sized at 90% of the shorter screen side, so on a 854x480 window the circle is 432 pixels
        // across.
        int size = Math.round(Math.min(context.method_51421(), context.method_51443()) * 0.9F);
        // Spin follows the player's tick age plus the partial tick, which keeps it in step with
        // the in-world casting circle.
        float spin = CastingCircleRenderer.rotation(client.field_1724.field_6012 + tickDelta);
        int cx = context.method_51421() / 2;
        int cy = context.method_51443() / 2;
        int colour = catastrophe
            ? CastFxStyle.red(CastingCircleRenderer.colourOf(circle))
            : CastingCircleRenderer.colourOf(circle);
        MagicCircleRenderer.flash(context, circle.seed(), cx, cy, size, colour, alpha, spin);
        // Drawn over the flash fill with the same strength.
        HudCircleFx.flash(
            context, cx, cy, size, colour,
            strength, elapsedMs / (float) (FADE_IN_MS + FADE_OUT_MS),
            circle.rune(), circle.seed());
    }

    /** Light level at the player's eyes; full brightness when there is no world or player. */
    private static int lightAt(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return 15;
        }
        class_2338 pos = class_2338.method_49638(client.field_1724.method_33571());
        return client.field_1687.method_22339(pos);
    }

    /** Maps light level 0..15 onto DARK_SHARE..1. */
    static float strength(int lightLevel) {
        float brightness = class_3532.method_15363(lightLevel / 15.0F, 0.0F, 1.0F);
        // Light level 0 gives 0.40 and level 15 gives 1.0, so at level 0 a flash peaks at about
        // 0.14 alpha instead of 0.35.
        return class_3532.method_16439(brightness, DARK_SHARE, 1.0F);
    }

    /**
     * Ease-in over 60 ms and ease-out over 440 ms; for example, at 280 ms t = 0.5 and opacity is
     * 0.5. Negative elapsed time gives 0.
     */
    static float opacity(long elapsedMs) {
        if (elapsedMs < 0L || elapsedMs >= FADE_IN_MS + FADE_OUT_MS) {
            return 0.0F;
        }
        if (elapsedMs <= FADE_IN_MS) {
            return smoothstep(elapsedMs / (float) FADE_IN_MS);
        }
        float t = (elapsedMs - FADE_IN_MS) / (float) FADE_OUT_MS;
        return 1.0F - smoothstep(t);
    }

    private static float smoothstep(float t) {
        return t * t * (3.0F - 2.0F * t);
    }
}
