package com.midadex.guardians.client.render;

import com.midadex.guardians.boss.minotaur.MinotaurPylonEntity;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_897;
import net.minecraft.class_918;

import org.joml.Matrix4f;

/**
 * Renders the minotaur's pylon: a block column with a cap, copper plates
 * ringing the shaft, a bulb that lights while the pylon is active and a mace
 * head on top. Between linked pylons an arc flickers, dimmer and thinner
 * until both ends are active.
 */
@Environment(EnvType.CLIENT)
public class MinotaurPylonRenderer extends class_897<MinotaurPylonEntity> {

    private static final class_2960 TEXTURE =
            class_2960.method_60656("textures/block/tuff.png");

    /** Shaft height in whole blocks. */
    private static final int PILLAR_BLOCKS = 2;
    /** Copper plates ringing the shaft. */
    private static final float PLATE_THICKNESS = 0.11f;
    private static final float PLATE_WIDTH = 0.72f;
    private static final float PLATE_HEIGHT = 1.70f;

    /** Height of the mace head above the column base. */
    private static final float MACE_MOUNT_Y = 2.62f;
    /** Scale of the mace items forming the head. */
    private static final float MACE_SCALE = 1.25f;
    /** Tilt of each mace item. */
    private static final float MACE_ROLL_DEGREES = 45f;

    private static final class_1799 MACE = new class_1799(class_1802.field_49814);

    /** Subdivisions per pylon-to-pylon arc. */
    private static final int ARC_SEGMENTS = 14;
    /** Ribbon width once the pair is armed, and the flickering weak version. */
    private static final float ARC_WIDTH_ARMED = 0.16f;
    private static final float ARC_WIDTH_ARMING = 0.06f;

    public MinotaurPylonRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 0.5f;
    }

    @Override
    public class_2960 method_3931(MinotaurPylonEntity pylon) {
        return TEXTURE;
    }

    @Override
    public void method_3936(MinotaurPylonEntity entity, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        // renderColumn pops everything it pushes, so the arcs start from the entity's own origin.
        renderColumn(entity, matrices, vertexConsumers, light);
        renderArcs(entity, tickDelta, matrices, vertexConsumers);
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    private void renderColumn(MinotaurPylonEntity entity, class_4587 matrices,
                              class_4597 vertexConsumers, int light) {
        class_776 blocks = class_310.method_1551().method_1541();
        boolean armed = entity.isActive();

        // While arming, the column sits lower and rises as the countdown
        // runs out.
        float drop = entity.isArming()
                ? entity.getArmingLeft() / (float) MinotaurPylonEntity.ARMING_TICKS * 0.35f : 0.0f;

        matrices.method_22903();
        // The drop moves everything up to the final pop, including plates, bulb and mace. Example:
        // 40 left gives 0.35 lower, 20 gives 0.175, 0 is flush.
        matrices.method_46416(0.0f, -drop, 0.0f);

        // Shaft + cap, centered on the block column.
        matrices.method_22903();
        // Block models span 0 to 1, so -0.5 on X and Z centers the column on the entity.
        matrices.method_22904(-0.5, 0.0, -0.5);
        for (int i = 0; i < PILLAR_BLOCKS; i++) {
            matrices.method_22903();
            matrices.method_46416(0.0f, (float) i, 0.0f);
            blocks.method_3353(i == 0 ? class_2246.field_47035.method_9564()
                                      : class_2246.field_27165.method_9564(),
                    matrices, vertexConsumers, light, class_4608.field_21444);
            matrices.method_22909();
        }

        // Flattened cap block on top of the shaft.
        matrices.method_22903();
        matrices.method_46416(0.0f, (float) PILLAR_BLOCKS, 0.0f);
        // The cap sits at y 2, squashed to 0.3, so its top is at 2.3, where the bulb starts.
        matrices.method_22905(1.0f, 0.3f, 1.0f);
        blocks.method_3353(class_2246.field_47057.method_9564(),
                matrices, vertexConsumers, light, class_4608.field_21444);
        matrices.method_22909();
        // Pops the centering shift; plates, bulb and mace use entity-centered coordinates.
        matrices.method_22909();

        // Copper plates ringing the shaft.
        renderCopperPlates(matrices, vertexConsumers, light, blocks);

        // Bulb under the mace head, lit while the pylon is active.
        renderBulb(matrices, vertexConsumers, light, blocks, armed);

        renderMaceHead(matrices, vertexConsumers, light, entity);
        matrices.method_22909();
    }

    /** Four copper plates ringing the shaft. */
    private void renderCopperPlates(class_4587 matrices, class_4597 vertexConsumers,
                                    int light, class_776 blocks) {
        float half = 0.36f;
        float out = 0.4615f;
        float base = 0.16f;
        // Each row is {x, z, X size, Z size}. half is PLATE_WIDTH / 2, which centers each plate on
        // its face. The +X plate spans 0.4615 to 0.5715, just outside the block's 0.5 half-width.
        // Plates run from y 0.16 to 1.86.
        float[][] plates = {
                {out, -half, PLATE_THICKNESS, PLATE_WIDTH},
                {-out - PLATE_THICKNESS, -half, PLATE_THICKNESS, PLATE_WIDTH},
                {-half, out, PLATE_WIDTH, PLATE_THICKNESS},
                {-half, -out - PLATE_THICKNESS, PLATE_WIDTH, PLATE_THICKNESS},
        };
        for (float[] p : plates) {
            matrices.method_22903();
            matrices.method_46416(p[0], base, p[1]);
            matrices.method_22905(p[2], PLATE_HEIGHT, p[3]);
            blocks.method_3353(class_2246.field_27124.method_9564(),
                    matrices, vertexConsumers, light, class_4608.field_21444);
            matrices.method_22909();
        }
    }

    private void renderBulb(class_4587 matrices, class_4597 vertexConsumers,
                            int light, class_776 blocks, boolean armed) {
        matrices.method_22903();
        // -0.28 is half the 0.56 width, centering the bulb. It spans y 2.3 to 2.72 around the 2.62
        // mace mount.
        matrices.method_22904(-0.28, 2.3f, -0.28);
        matrices.method_22905(0.56f, 0.42f, 0.56f);
        class_2680 bulb = class_2246.field_47072.method_9564()
                .method_11657(class_2741.field_12548, armed);
        // Full brightness while active, world light otherwise.
        blocks.method_3353(bulb, matrices, vertexConsumers,
                armed ? 15728880 : light, class_4608.field_21444);
        matrices.method_22909();
    }

    private void renderMaceHead(class_4587 matrices, class_4597 vertexConsumers,
                                int light, MinotaurPylonEntity entity) {
        // Two tilted mace items, a quarter turn apart, form the head.
        class_918 itemRenderer = class_310.method_1551().method_1480();
        for (int i = 0; i < 2; i++) {
            // Each mace has its own push/pop, so the second turns 90 degrees from the mount, not
            // from the first mace.
            matrices.method_22903();
            matrices.method_46416(0.0f, MACE_MOUNT_Y, 0.0f);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(i * 90.0f));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(MACE_ROLL_DEGREES));
            matrices.method_22905(MACE_SCALE, MACE_SCALE, MACE_SCALE);
            itemRenderer.method_23178(MACE, class_811.field_4315, light,
                    class_4608.field_21444, matrices, vertexConsumers,
                    entity.method_37908(), entity.method_5628());
            matrices.method_22909();
        }
    }

    private void renderArcs(MinotaurPylonEntity entity, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers) {
        for (int id : new int[] {entity.getLinkA(), entity.getLinkB()}) {
            // Each pair is drawn once, from the lower entity id.
            if (id < 0 || id < entity.method_5628()) continue;
            // No arc unless the id resolves to a pylon in this client's world.
            if (!(entity.method_37908().method_8469(id) instanceof MinotaurPylonEntity other)) continue;
            boolean armed = entity.isActive() && other.isActive();
            drawArc(entity, other, armed, tickDelta, matrices, vertexConsumers);
        }
    }

    /**
     * A segmented ribbon between the pair that re-rolls its jitter every
     * other tick, billboarded toward the camera so it reads as light rather
     * than string. Unarmed it is thinner, dimmer and drops out on about one
     * roll in three, so it flickers.
     */
    private void drawArc(MinotaurPylonEntity from, MinotaurPylonEntity to, boolean armed,
                         float tickDelta, class_4587 matrices, class_4597 vertexConsumers) {
        // Re-seeded every second tick rather than every frame.
        long roll = ((long) from.field_6012 + (long) tickDelta) / 2L;
        // Seeding from both ids and the roll redraws the same jitter on every frame of one roll,
        // with a distinct pattern per pair.
        Random flicker = new Random(from.method_5628() * 31L + to.method_5628() * 17L + roll);
        // Armed arcs short-circuit before nextInt, so they never drop out and their jitter
        // sequence starts one draw earlier.
        if (!armed && flicker.nextInt(3) == 0) return;
        class_243 a = from.method_19538();
        // Points are relative to this pylon's position, the origin of the matrix stack here. The
        // camera is shifted by the same amount.
        class_243 start = from.getArcAnchor().method_1020(a);
        class_243 end = to.getArcAnchor().method_1020(a);
        class_243 camera = class_310.method_1551().field_1773.method_19418()
                .method_19326().method_1020(a);

        float width = armed ? ARC_WIDTH_ARMED : ARC_WIDTH_ARMING;
        float wobble = armed ? 0.35f : 0.6f;
        float alpha = armed ? 0.95f : 0.45f;

        class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_23593());
        Matrix4f matrix = matrices.method_23760().method_23761();

        class_243 prev = start;
        // With prev starting at the start anchor, k = 1..14 yields 14 panels ending on the end
        // anchor.
        for (int k = 1; k <= ARC_SEGMENTS; k++) {
            double t = k / (double) ARC_SEGMENTS;
            class_243 point = start.method_35590(end, t);
            // Bolt-style jitter, pinned flat at both ends so the arc always
            // terminates exactly on the two anchors.
            if (k < ARC_SEGMENTS) {
                // The envelope is 0 at the start and 1 midway. At k = 7 each axis moves up to
                // ±0.175 armed or ±0.3 unarmed. sin(PI) is not exactly 0 in floating point, so the
                // k check pins the last point.
                double envelope = Math.sin(t * Math.PI);
                point = point.method_1031(
                        (flicker.nextDouble() - 0.5) * wobble * envelope,
                        (flicker.nextDouble() - 0.5) * wobble * envelope,
                        (flicker.nextDouble() - 0.5) * wobble * envelope);
            }
            quad(buffer, matrix, prev, point, camera, width, alpha, armed);
            prev = point;
        }
    }

    /** One ribbon panel between two points, widened facing the camera. */
    private void quad(class_4588 buffer, Matrix4f matrix, class_243 p1, class_243 p2,
                      class_243 camera, float width, float alpha, boolean armed) {
        class_243 along = p2.method_1020(p1);
        // A zero-length segment has no direction to widen across.
        if (along.method_1027() < 1.0E-8) return;
        class_243 toCamera = camera.method_1020(p1);
        // The cross product is perpendicular to the segment and the view line, so the panel faces
        // the camera. It vanishes when the camera lies along the segment.
        class_243 side = along.method_1036(toCamera);
        if (side.method_1027() < 1.0E-8) return;
        // Half the width on each side: 0.08 armed, 0.03 unarmed.
        side = side.method_1029().method_1021(width * 0.5);

        float r = armed ? 0.72f : 0.55f;
        float g = armed ? 0.92f : 0.75f;
        float b = 1.0f;
        // The corners go around the quad in order; swapping the middle two would cross it into a
        // bowtie.
        vertex(buffer, matrix, p1.method_1020(side), r, g, b, alpha);
        vertex(buffer, matrix, p1.method_1019(side), r, g, b, alpha);
        vertex(buffer, matrix, p2.method_1019(side), r, g, b, alpha);
        vertex(buffer, matrix, p2.method_1020(side), r, g, b, alpha);
    }

    private void vertex(class_4588 buffer, Matrix4f matrix, class_243 p,
                        float r, float g, float b, float a) {
        // Only position and color are written, so the render layer chosen in drawArc must take
        // exactly those attributes.
        buffer.method_22918(matrix, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_22915(r, g, b, a);
    }

    @Override
    public boolean method_3933(MinotaurPylonEntity entity, class_4604 frustum,
                               double cameraX, double cameraY, double cameraZ) {
        // The arcs reach well past the pylon's own bounds, so the per-entity
        // frustum cull is skipped.
        return true;
    }
}
