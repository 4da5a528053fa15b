/*
 * Draws every placed rune circle after the translucent world-render stage. It runs in two steps.
 * First an FxPainter runs each FxPass in order, adding one glow and one ring per rune. After
 * `finish()`, each rune's circle texture is drawn as a flat, spinning, double-sided quad. Both
 * steps use the same centre, fade and warning values, from `centre`, `alpha` and `warning`. The
 * render time `now` is world time plus the partial tick, so fading and spinning stay smooth
 * between ticks.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.runespell.RuneKind;
import dev.solbevan.mo_mana.runespell.RuneSpell;
import dev.solbevan.mo_mana.runespell.RuneSpells;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The placed magic circle: a glow and ground ring per circle, then the circle
 * texture, recoloured, spun by kind and faded at both ends.
 */
public final class RuneSpellRenderer {
    /** Height the circle floats above the floor. */
    private static final double LIFT = 0.03;
    /**
     * Fade-in and fade-out length in ticks. A circle reaches full alpha 5 ticks after placement
     * and starts fading 5 ticks before its end.
     */
    private static final int FADE_TICKS = 5;
    /** The last second of a warning circle burns faster. */
    private static final int WARNING_TICKS = 20;

    private RuneSpellRenderer() {
    }

    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(context -> {
            class_310 client = class_310.method_1551();
            class_638 world = client.field_1687;
            class_4597 consumers = context.consumers();
            class_4587 matrices = context.matrices();
            if (world == null || consumers == null || matrices == null) return;

            List<RuneSpell> runes = RuneSpells.snapshot(world);
            if (runes.isEmpty()) return;

            float tickDelta = context.tickDelta();
            // Fractional render time. For example, world time 1000 with tickDelta 0.25 gives
            // 1000.25, which is then compared with the placed and end ticks.
            float now = (float) world.method_8510() + tickDelta;
            class_243 camera = context.camera().method_19326();

            // The painter gets the current pose matrix, a copy of the camera rotation and the
            // camera position, so it can place world-space effects relative to the camera.
            FxPainter painter = FxPainter.world(consumers, matrices.method_23760().method_23761(),
                    new Quaternionf(context.camera().method_23767()), camera);
            // A 90° turn about X, so the glow and ring lie flat on the ground instead of facing
            // the camera.
            Quaternionf flat = new Quaternionf().rotationX((float) Math.toRadians(90));
            // Passes form the outer loop. Every rune is painted in one pass before the next pass
            // begins, which keeps the pass order across all circles.
            for (FxPass pass : FxPass.ordered()) {
                painter.begin(pass);
                for (RuneSpell rune : runes) {
                    // The effects sit 0.04 above the centre, slightly above the texture quad's
                    // 0.03 lift.
                    class_243 c = centre(world, rune, tickDelta).method_1031(0, 0.04, 0);
                    float alpha = alpha(rune, now);
                    float warn = warning(rune, now);
                    int rgb = colour(rune);
                    float r = (float) rune.radius();
                    // One glow and one bright ground ring for the whole circle.
                    painter.glow(c, flat, r * 1.2f, rgb, (0.2f + 0.3f * warn) * alpha);
                    // The ring has radius r and width 0.07. Its opacity rises from 0.6 to 1.0 of
                    // the fade alpha as the warning grows, and the glow's rises from 0.2 to 0.5.
                    painter.ring(c, flat, r, 0.07f, rgb, (0.6f + 0.4f * warn) * alpha);
                }
            }
            painter.finish();

            // Circle textures are drawn only after `painter.finish()`, so they come after every
            // glow and ring.
            for (RuneSpell rune : runes) {
                draw(world, consumers, matrices, camera, rune, tickDelta, now);
            }
        });
    }

    /**
     * Draws one circle texture. The quad is sized to the rune's diameter, lit from the block half
     * a unit above the centre, and spun over time. Its layer is flushed straight away when the
     * consumers are immediate.
     */
    private static void draw(class_638 world, class_4597 consumers,
                             class_4587 matrices, class_243 camera, RuneSpell rune,
                             float tickDelta, float now) {
        // The circle texture is picked from the pool by spell id and kind.
        class_2960 texture = MagicCircleRenderer.pick(rune.id() * 31L + rune.kind().ordinal());

        // Uses the centre without the 0.04 effect offset, because the quad adds its own `LIFT`.
        class_243 c = centre(world, rune, tickDelta);
        float size = (float) rune.radius() * 2;
        float warn = warning(rune, now);
        // The spin angle grows with age at 1.2 degrees per tick, up to 7.2 at full warning, and
        // PRISON runs the other way. For example, age 10 with warn 0.5 gives 10 × 4.2 = 42
        // degrees.
        float spin = (now - rune.placedTick()) * (1.2f + 6f * warn)
                * (rune.kind() == RuneKind.PRISON ? -1 : 1);
        int light = class_761.method_23794(world,
                class_2338.method_49637(c.field_1352, c.field_1351 + 0.5, c.field_1350));

        class_4588 buffer = consumers.getBuffer(class_1921.method_23689(texture));
        matrices.method_22903();
        matrices.method_22904(c.field_1352 - camera.field_1352, c.field_1351 + LIFT - camera.field_1351,
                c.field_1350 - camera.field_1350);
        // The first rotation lays the quad flat, and the second spins it about the quad's own
        // normal.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(90));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(spin));
        // Opacity is 0.75 of the fade alpha when there is no warning and reaches the full fade
        // alpha at full warning, capped at 1.
        quad(buffer, matrices.method_23760().method_23761(), size, colour(rune),
                Math.min(1f, (0.75f + 0.25f * warn) * alpha(rune, now)), light);
        matrices.method_22909();

        // When the consumers are immediate, this rune's texture layer is drawn now, before the
        // next rune's quad is added.
        if (consumers instanceof class_4597.class_4598 immediate) {
            immediate.method_22994(class_1921.method_23689(texture));
        }
    }

    /** Follows the host entity horizontally when the rune has one; otherwise stays put. */
    private static class_243 centre(class_638 world, RuneSpell rune, float tickDelta) {
        // A negative host id means the circle is fixed. A host id whose entity is not in the
        // client world also falls back to the stored centre.
        class_243 c = rune.center();
        if (rune.hostId() < 0) return c;
        class_1297 host = world.method_8469(rune.hostId());
        if (host == null) return c;
        // X and Z are interpolated between the host's previous-tick and current positions, while Y
        // stays at the rune's own height.
        return new class_243(class_3532.method_16436(tickDelta, host.field_6014, host.method_23317()), c.field_1351,
                class_3532.method_16436(tickDelta, host.field_5969, host.method_23321()));
    }

    /** Quick fade in and out over FADE_TICKS. */
    private static float alpha(RuneSpell rune, float now) {
        // The lower of age and remaining time controls the fade. For example, age 2 with 100 ticks
        // left gives 2/5 = 0.4, and before placement or after the end the value clamps to 0.
        float age = now - rune.placedTick();
        float left = rune.endTick() - now;
        return class_3532.method_15363(Math.min(age, left) / FADE_TICKS, 0f, 1f);
    }

    private static float warning(RuneSpell rune, float now) {
        RuneKind kind = rune.kind();
        // Only FLAME, STATIC and GRAVITY circles warn, and every other kind returns 0.
        if (kind != RuneKind.FLAME && kind != RuneKind.STATIC && kind != RuneKind.GRAVITY) return 0f;
        // FLAME warns over the part of its lifetime after following ends, at least 1 tick so the
        // division below never divides by zero. The other warning kinds use the last 20 ticks.
        int window = kind == RuneKind.FLAME ? Math.max(1, rune.lifetimeTicks() - rune.followTicks())
                : WARNING_TICKS;
        float left = rune.endTick() - now;
        // The warning rises linearly to 1 at the end tick. For example, 10 ticks left in a 20-tick
        // window gives 1 − 10/20 = 0.5.
        return class_3532.method_15363(1f - left / window, 0f, 1f);
    }

    private static int colour(RuneSpell rune) {
        RuneDefinition definition = RuneDefinitionRegistry.get(rune.rune());
        return definition == null ? 0x8899FF : definition.color(ManipulationTier.I);
    }

    private static void quad(class_4588 buffer, Matrix4f model, float size,
                             int rgb, float alpha, int light) {
        float half = size * 0.5f;
        // Unpacks 0xRRGGBB into 0–1 channels. For example, 0x8899FF gives r = 136/255 ≈ 0.53 and b
        // = 1.0.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        corner(buffer, model, -half, -half, 0, 0, r, g, b, alpha, light);
        corner(buffer, model, -half, half, 0, 1, r, g, b, alpha, light);
        corner(buffer, model, half, half, 1, 1, r, g, b, alpha, light);
        corner(buffer, model, half, -half, 1, 0, r, g, b, alpha, light);
        // The same four corners are emitted again in reverse winding, so the circle stays visible
        // from below as well as above.
        corner(buffer, model, half, -half, 1, 0, r, g, b, alpha, light);
        corner(buffer, model, half, half, 1, 1, r, g, b, alpha, light);
        corner(buffer, model, -half, half, 0, 1, r, g, b, alpha, light);
        corner(buffer, model, -half, -half, 0, 0, r, g, b, alpha, light);
    }

    private static void corner(class_4588 buffer, Matrix4f model, float x, float y,
                               float u, float v, float r, float g, float b, float alpha, int light) {
        // Each vertex takes position, colour, UV, the default overlay, the packed light and a
        // normal along local +Z.
        buffer.method_22918(model, x, y, 0).method_22915(r, g, b, alpha).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1);
    }
}
