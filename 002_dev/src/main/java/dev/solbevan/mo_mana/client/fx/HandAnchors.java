package dev.solbevan.mo_mana.client.fx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Where to anchor effects to a caster's hand.
 *
 * <p><b>Third person</b> — arm poses captured from the model are turned into world offsets from the
 * interpolated feet position.
 *
 * <p><b>First person</b> — a fixed view-space point transformed by the captured matrix gives a
 * camera-relative hand position, which is then offset by the camera position.
 */
public final class HandAnchors {
    private static final float PIXEL = 1f / 16f;
    /** The player model is drawn at 15/16 scale. */
    private static final float PLAYER_SCALE = 15f / 16f;
    /** Vertical offset of the model origin, in blocks. */
    private static final float MODEL_LIFT = 1.501f;

    /** Model-local point on the hand, in pixels. */
    private static final float PALM_X = 1f;
    private static final float PALM_Y = 10.5f;

    /** Snapshot of a model part's pivot and rotation. */
    public record ArmPose(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
        static ArmPose of(class_630 part) {
            return new ArmPose(part.field_3657, part.field_3656, part.field_3655, part.field_3654, part.field_3675,
                    part.field_3674);
        }
    }

    private record Posed(ArmPose right, ArmPose left, long tick) {}

    private record Viewed(Vector3f point, long tick) {}

    private static final Map<Integer, Posed> MODEL = new ConcurrentHashMap<>();
    private static final Map<class_1306, Viewed> VIEW = new ConcurrentHashMap<>();

    /** How long a captured transform may lag before the fallback takes over (ticks). */
    private static final long STALE_TICKS = 3;

    private HandAnchors() {}

    // ---- Capture --------------------------------------------------------------------------

    /** Records the arm poses of this entity for the current tick. */
    public static void captureModel(class_1309 entity, class_630 rightArm, class_630 leftArm) {
        // Keyed by entity id, so one entry per entity; a later capture in the same tick overwrites
        // the earlier one.
        MODEL.put(entity.method_5628(), new Posed(ArmPose.of(rightArm), ArmPose.of(leftArm), now()));
    }

    /**
     * Transforms the fixed view-space hand point by the given matrix and stores the result as this
     * arm's camera-relative position for the current tick.
     */
    public static void captureFirstPerson(class_1306 arm, Matrix4f modelViewMatrix) {
        // Right arm sits on the positive view-space side, left arm is mirrored to negative.
        float side = arm == class_1306.field_6183 ? 1f : -1f;
        Vector3f point = modelViewMatrix.transformPosition(
                side * VIEW_SIDE, VIEW_UP, VIEW_FORWARD, new Vector3f());
        VIEW.put(arm, new Viewed(point, now()));
    }

    public static void clear() {
        MODEL.clear();
        VIEW.clear();
    }

    /** Drops model poses older than 40 ticks. */
    public static void prune() {
        long now = now();
        // Only model poses are pruned; first-person entries are keyed by arm, so there are at most
        // two and each capture replaces them.
        MODEL.values().removeIf(posed -> now - posed.tick() > 40);
    }

    // ---- World-space resolution -----------------------------------------------------------

    /** True when the entity is the local player seen through its own eyes in first person. */
    public static boolean firstPerson(class_1297 entity) {
        class_310 client = class_310.method_1551();
        return entity == client.field_1724
                && client.method_1560() == entity
                && client.field_1690.method_31044().method_31034();
    }

    /** The captured first-person point, or null if none was captured within {@link #STALE_TICKS}. */
    @Nullable
    public static Vector3f view(class_1306 arm) {
        Viewed viewed = VIEW.get(arm);
        // A capture older than STALE_TICKS counts as missing, so a hand that stopped being drawn
        // falls back rather than freezing in place.
        if (viewed == null || now() - viewed.tick() > STALE_TICKS) return null;
        // Returns a copy so callers can mutate the result without altering the stored point.
        return new Vector3f(viewed.point());
    }

    /** The captured hand if one is fresh, otherwise a rough resting spot relative to the camera. */
    public static Vector3f viewOrRest(class_1306 arm) {
        Vector3f seen = view(arm);
        if (seen != null) return seen;

        float side = arm == class_1306.field_6183 ? 1f : -1f;
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // The rest point is rotated by the camera orientation only; viewToWorld adds the camera
        // position afterwards.
        return camera.method_23767().transform(
                new Vector3f(side * VIEW_SIDE * 0.8f, -0.29f, -1.05f));
    }

    /** Offsets the camera position by a camera-relative point. */
    public static class_243 viewToWorld(Vector3f point) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        return camera.method_19326().method_1031(point.x, point.y, point.z);
    }

    /** World position of the hand. */
    public static class_243 world(class_1309 entity, class_1306 arm, float ts) {
        // In first person the body model is not drawn, so the view-space capture or the camera
        // rest spot is used instead of arm poses.
        if (firstPerson(entity)) return viewToWorld(viewOrRest(arm));

        double baseX = class_3532.method_16436(ts, entity.field_6014, entity.method_23317());
        double baseY = class_3532.method_16436(ts, entity.field_6036, entity.method_23318());
        double baseZ = class_3532.method_16436(ts, entity.field_5969, entity.method_23321());
        float bodyYaw = class_3532.method_17821(ts, entity.field_6220, entity.field_6283);
        float scale = entity.method_55693();

        Posed posed = MODEL.get(entity.method_5628());
        // Poses up to STALE_TICKS old are still used, which bridges ticks where the model was not
        // rendered.
        if (posed != null && now() - posed.tick() <= STALE_TICKS) {
            ArmPose pose = arm == class_1306.field_6183 ? posed.right() : posed.left();
            // Sign is opposite to the first-person side because model space is flipped on X;
            // modelToWorld negates X again.
            float side = arm == class_1306.field_6183 ? -1f : 1f;
            Vector3f offset = modelToWorld(pose, side * PALM_X, PALM_Y, bodyYaw, scale);
            // Sneaking lowers the body by 2 pixels (0.125 blocks) at unit scale, an offset the
            // captured pose does not carry.
            double sneak = entity.method_18276() ? -0.125 * scale : 0.0;
            return new class_243(baseX + offset.x, baseY + offset.y + sneak, baseZ + offset.z);
        }

        // Without a fresh pose, fall back to a fixed offset from the feet.
        class_243 rest = restingOffset(arm, bodyYaw, scale, entity.method_17682());
        return new class_243(baseX, baseY, baseZ).method_1019(rest);
    }

    /** World position of the shoulder pivot. */
    public static class_243 shoulder(class_1309 entity, class_1306 arm, float ts) {
        double baseX = class_3532.method_16436(ts, entity.field_6014, entity.method_23317());
        double baseY = class_3532.method_16436(ts, entity.field_6036, entity.method_23318());
        double baseZ = class_3532.method_16436(ts, entity.field_5969, entity.method_23321());
        float bodyYaw = class_3532.method_17821(ts, entity.field_6220, entity.field_6283);
        float scale = entity.method_55693();

        Posed posed = MODEL.get(entity.method_5628());
        if (posed != null && now() - posed.tick() <= STALE_TICKS) {
            ArmPose pose = arm == class_1306.field_6183 ? posed.right() : posed.left();
            Vector3f offset = modelToWorld(pose, 0f, 0f, bodyYaw, scale);
            double sneak = entity.method_18276() ? -0.125 * scale : 0.0;
            return new class_243(baseX + offset.x, baseY + offset.y + sneak, baseZ + offset.z);
        }

        class_243 rest = restingOffset(arm, bodyYaw, scale, entity.method_17682());
        // The shoulder fallback pulls the resting hand offset 60% of the way in horizontally and
        // sits at 78% of the entity height.
        return new class_243(baseX + rest.field_1352 * 0.4, baseY + entity.method_17682() * 0.78,
                baseZ + rest.field_1350 * 0.4);
    }

    /** The entity's look direction. */
    public static class_243 facing(class_1309 entity, float ts) {
        return entity.method_5828(ts);
    }

    /** Turns a model-local point on a posed arm into a world offset from the feet. */
    public static Vector3f modelToWorld(ArmPose pose, float localX, float localY, float bodyYaw, float scale) {
        // Rotation is applied around the part pivot first, then the pivot is added, then pixels
        // become blocks.
        Vector3f p = new Vector3f(localX, localY, 0f)
                .rotate(new Quaternionf().rotationZYX(pose.roll(), pose.yaw(), pose.pitch()))
                .add(pose.pivotX(), pose.pivotY(), pose.pivotZ())
                .mul(PIXEL);

        // Undo the model's flip and lift, scale, then turn by the body yaw.
        float s = PLAYER_SCALE * scale;
        // Model Y grows downward from a lift of about 1.5 blocks, so a pivot at y=0 lands about
        // 1.41 blocks above the feet at scale 1.
        Vector3f modelSpace = new Vector3f(-p.x * s, -(p.y - MODEL_LIFT) * s, p.z * s);
        // At body yaw 0 this turns by 180 degrees, which matches the model being drawn facing away
        // from its own axes.
        return modelSpace.rotateY((float) Math.toRadians(180.0f - bodyYaw));
    }

    /** Fixed hand offset from the feet, used when no pose was captured. */
    static class_243 restingOffset(class_1306 arm, float bodyYaw, float scale, float entityHeight) {
        double yaw = Math.toRadians(bodyYaw);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);      // forward, at ground level
        // Right is forward turned a quarter turn clockwise seen from above; with yaw 0, forward is
        // +Z and right is -X.
        double rx = -fz, rz = fx;                            // to the caster's right

        double side = (arm == class_1306.field_6183 ? 0.35 : -0.35) * scale;
        double forward = 0.5 * scale;

        return new class_243(
                fx * forward + rx * side,
                entityHeight * 0.70,
                fz * forward + rz * side
        );
    }

    // ---- First-person camera -------------------------------------------------------------

    /** Hand position in first-person view space before the captured matrix is applied. */
    private static final float VIEW_SIDE = 0.56f;
    private static final float VIEW_UP = -0.44f;
    private static final float VIEW_FORWARD = -0.8f;

    private static long now() {
        class_310 client = class_310.method_1551();
        // Without a loaded world the tick is 0, so captures made then are only fresh while the
        // clock stays at 0.
        return client.field_1687 == null ? 0L : client.field_1687.method_8510();
    }
}
