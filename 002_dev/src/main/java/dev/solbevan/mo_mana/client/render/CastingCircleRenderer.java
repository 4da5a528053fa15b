/*
 * Draws a spinning magic-circle quad for each entity in the client's casting-pose map, then hands
 * every placement to CircleFx for its shared rings. register hooks the pass after translucent
 * geometry. For each visible pose of a living entity, draw places the circle either flat on the
 * ground or upright in front of the body, translates it relative to the camera, and writes a
 * glossy two-sided quad. The quad is split into vertical strips whose brightness pulses and sweeps
 * over wall-clock time, while the spin follows entity age.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.client.ClientCastingPoses;
import dev.solbevan.mo_mana.client.fx.CircleFx;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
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
 * Draws a magic circle in front of or beneath every living entity with a visible casting pose.
 * It renders camera-relative in a world pass.
 */
public final class CastingCircleRenderer {

    /**
     * Colour used when a pose has no rune or its rune is not registered.
     */
    private static final int NEUTRAL = 0x8899FF;
    /**
     * The front circle sits this many blocks ahead of the body and FRONT_HEIGHT above the feet.
     */
    private static final double FRONT_DISTANCE = 0.85;
    private static final double FRONT_HEIGHT = 1.1;
    private static final float FRONT_SIZE = 1.15F;
    /** Lifts the circle just off the block top so it sits on the ground without z-fighting it. */
    private static final double UNDERFOOT_LIFT = 0.04;
    private static final float UNDERFOOT_SIZE = 1.5F;
    /**
     * At 0.9 degrees per tick the circle makes one full turn every 400 ticks.
     */
    private static final float DEGREES_PER_TICK = 0.9F;

    private CastingCircleRenderer() {}

    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(context -> {
            class_310 minecraft = class_310.method_1551();
            class_638 level = minecraft.field_1687;
            class_4597 consumers = context.consumers();
            class_4587 matrices = context.matrices();
            Map<Integer, CastingPose> poseMap = ClientCastingPoses.all();
            // Nothing is drawn without a level, buffers, a matrix stack or at least one pose.
            if (level == null || consumers == null || matrices == null || poseMap.isEmpty()) {
                return;
            }

            class_243 camera = context.camera().method_19326();
            float tickDelta = context.tickDelta();
            List<CircleFx.Circle> drawn = new ArrayList<>();
            for (Map.Entry<Integer, CastingPose> entry : poseMap.entrySet()) {
                // Ids that no longer resolve to a living entity fail the instanceof check and are
                // skipped.
                class_1297 entity = level.method_8469(entry.getKey());
                // The local player's own front circle is skipped while the camera is in first
                // person; an underfoot circle is still drawn.
                if (entity instanceof class_1309 player
                        && entry.getValue().visible()
                        && !(player == minecraft.field_1724
                                && minecraft.field_1690.method_31044().method_31034()
                                && !entry.getValue().underfoot())) {
                    // Collected so CircleFx can draw its shared rings around each circle.
                    drawn.add(draw(level, consumers, matrices, camera, player, entry.getValue(), tickDelta));
                }
            }
            // Called once per frame with every placement collected during it.
            CircleFx.render(context, drawn);
        });
    }

    /**
     * Draws one circle and returns its placement so {@link CircleFx} can overlay the shared
     * rings at the same transform.
     */
    private static CircleFx.Circle draw(
            class_638 level,
            class_4597 consumers,
            class_4587 matrices,
            class_243 camera,
            class_1309 player,
            CastingPose pose,
            float tickDelta
    ) {
        // The texture is chosen by pose seed, so a pose keeps the same circle design across
        // frames.
        class_2960 texture = MagicCircleRenderer.pick(pose.seed());
        int rgb = colourOf(pose);
        // Spin follows entity age, while timeMs drives only the gloss animation.
        float spin = rotation(player.field_6012 + tickDelta);
        long timeMs = class_156.method_658();

        // Interpolated position so the circle tracks the entity between ticks.
        double x = class_3532.method_16436(tickDelta, player.field_6014, player.method_23317());
        double y = class_3532.method_16436(tickDelta, player.field_6036, player.method_23318());
        double z = class_3532.method_16436(tickDelta, player.field_5969, player.method_23321());
        // Light is sampled half a block above the feet, in the space the entity occupies, rather
        // than in the floor block.
        int light = class_761.method_23794(
                level,
                class_2338.method_49637(x, y + 0.5, z)
        );
        class_4588 buffer = consumers.getBuffer(class_1921.method_23689(texture));
        CircleFx.Circle circle;

        // Every transform up to the matching pop applies to this circle only; a missing pop would
        // leak it into later rendering.
        matrices.method_22903();
        if (pose.underfoot()) {
            double floor = underfootY(level, x, y, z);
            // Lying flat on the ground.
            circle = new CircleFx.Circle(
                    new class_243(x, floor + 0.01, z),
                    new Quaternionf()
                            .rotationX((float) Math.toRadians(90.0))
                            .rotateZ((float) Math.toRadians(spin)),
                    UNDERFOOT_SIZE,
                    rgb, spin, player.field_6012 + tickDelta, pose, player.method_5628()
            );
            // Positions are made camera-relative by subtracting the camera position before
            // drawing.
            matrices.method_22904(x - camera.field_1352, floor - camera.field_1351, z - camera.field_1350);
            // A 90-degree X rotation lays the quad's XY plane onto the ground, and the spin then
            // turns it about its own normal.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(spin));
            quad(buffer, matrices, UNDERFOOT_SIZE, rgb, 0.85F, light, timeMs, pose.seed());
        }
        else {
            // Follow the body yaw rather than the head.
            float yaw = class_3532.method_17821(tickDelta, player.field_6220, player.field_6283);
            double radians = Math.toRadians(yaw);
            // Yaw 0 puts the circle 0.85 along +Z, and yaw 90 puts it 0.85 along -X.
            double forwardX = -Math.sin(radians) * FRONT_DISTANCE;
            double forwardZ = Math.cos(radians) * FRONT_DISTANCE;
            circle = new CircleFx.Circle(
                    new class_243(x + forwardX, y + FRONT_HEIGHT, z + forwardZ),
                    new Quaternionf()
                            .rotationY((float) Math.toRadians(-yaw))
                            .rotateZ((float) Math.toRadians(spin)),
                    FRONT_SIZE,
                    rgb, spin, player.field_6012 + tickDelta, pose, player.method_5628()
            );
            matrices.method_22904(
                    x + forwardX - camera.field_1352,
                    y + FRONT_HEIGHT - camera.field_1351,
                    z + forwardZ - camera.field_1350
            );
            // Rotating by -yaw about Y turns the quad to face along the body's heading, matching
            // the quaternion given to CircleFx.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(spin));
            quad(buffer, matrices, FRONT_SIZE, rgb, 0.9F, light, timeMs, pose.seed());
        }
        matrices.method_22909();
        // When the provider is an immediate one, this texture's layer is drawn right away, before
        // CircleFx adds its rings.
        if (consumers instanceof class_4597.class_4598 source) {
            source.method_22994(class_1921.method_23689(texture));
        }

        return circle;
    }

    /**
     * Stands the underfoot glyph on the floor's real colliding surface rather than at the player's
     * feet.
     */
    private static double underfootY(class_638 level, double x, double y, double z) {
        // The column comes from the floored x and z. The result is y + cover + 0.04, so feet at
        // 64.0 with cover 0.5 give 64.54.
        double cover = GroundFieldVisual.coverHeight(
                level,
                class_3532.method_15357(x),
                class_3532.method_15357(z),
                y
        );
        return y + cover + UNDERFOOT_LIFT;
    }

    public static int colourOf(CastingPose pose) {
        if (pose.rune() == null) {
            return NEUTRAL;
        }
        RuneDefinition definition = RuneDefinitionRegistry.get(pose.rune());
        // An unregistered rune also falls back to NEUTRAL; otherwise the colour may vary with
        // tier.
        return definition == null ? NEUTRAL : definition.color(pose.tier());
    }

    /** Spin angle in degrees for the given age in ticks. */
    public static float rotation(float ageTicks) {
        return ageTicks * DEGREES_PER_TICK;
    }

    private static void quad(
            class_4588 buffer,
            class_4587 matrices,
            float size,
            int rgb,
            float alpha,
            int light,
            long timeMs,
            long seed
    ) {
        Matrix4f model = matrices.method_23760().method_23761();
        float half = size * 0.5F;
        // The square is split into 24 vertical strips so brightness can vary across it, while u
        // still spans the whole texture from 0 to 1. At size 1.15 each strip is about 0.048 wide.
        int slices = 24;
        // The pulse is computed once per quad and the sweep at each strip edge, so neighbouring
        // strips share edge colours and the gradient shows no seams.
        float pulse = CircleGloss.pulse(timeMs, seed);
        for (int i = 0; i < slices; i++) {
            float u0 = (float) i / slices;
            float u1 = (float) (i + 1) / slices;
            float x0 = -half + size * u0;
            float x1 = -half + size * u1;
            // Brightness varies per slice with the pulse and a sweep around the ring.
            int left = CircleGloss.tint(
                    rgb, 0.65F * (pulse + CircleGloss.sweep(u0, timeMs, seed))
            );
            int right = CircleGloss.tint(
                    rgb, 0.65F * (pulse + CircleGloss.sweep(u1, timeMs, seed))
            );
            // The front face goes bottom-left, top-left, top-right, bottom-right; the next four
            // vertices repeat those corners in reverse for the back face.
            glossCorner(buffer, model, x0, -half, u0, 0.0F, left, alpha, light);
            glossCorner(buffer, model, x0, half, u0, 1.0F, left, alpha, light);
            glossCorner(buffer, model, x1, half, u1, 1.0F, right, alpha, light);
            glossCorner(buffer, model, x1, -half, u1, 0.0F, right, alpha, light);
            // Flat quads only draw one side with backface culling, so emit both windings.
            glossCorner(buffer, model, x1, -half, u1, 0.0F, right, alpha, light);
            glossCorner(buffer, model, x1, half, u1, 1.0F, right, alpha, light);
            glossCorner(buffer, model, x0, half, u0, 1.0F, left, alpha, light);
            glossCorner(buffer, model, x0, -half, u0, 0.0F, left, alpha, light);
        }
    }

    /** Colours one vertex of the gloss. Only the baked RGB brightness varies along the ring. */
    private static void glossCorner(
            class_4588 buffer,
            Matrix4f model,
            float x,
            float y,
            float u,
            float v,
            int rgb,
            float alpha,
            int light
    ) {
        // Unpacks 0xRRGGBB into 0–1 channels; NEUTRAL 0x8899FF gives about 0.53, 0.60 and 1.0.
        corner(
                buffer, model, x, y, u, v,
                ((rgb >> 16) & 0xFF) / 255.0F,
                ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F,
                alpha,
                light
        );
    }

    private static void corner(
            class_4588 buffer,
            Matrix4f model,
            float x,
            float y,
            float u,
            float v,
            float r,
            float g,
            float b,
            float alpha,
            int light
    ) {
        // Every vertex gets the default overlay, the sampled light and a local +Z normal, even on
        // the reversed back face.
        buffer
                .method_22918(model, x, y, 0.0F)
                .method_22915(r, g, b, alpha)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_22914(0.0F, 0.0F, 1.0F);
    }
}
