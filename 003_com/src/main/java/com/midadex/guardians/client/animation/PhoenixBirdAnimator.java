package com.midadex.guardians.client.animation;

import com.midadex.guardians.boss.phoenix.PhoenixBirdEntity;

import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.impl.AzEntityAnimator;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import org.jetbrains.annotations.NotNull;

/**
 * Poses the phoenix fire bird procedurally from its state each frame:
 * <ul>
 *   <li><b>Core rings</b> — spin about Y, faster with charge.</li>
 *   <li><b>Wings</b> — Z rotation that rests, flares, or folds by state, with a beat
 *       while flying; the tips follow at a smaller angle.</li>
 *   <li><b>Head</b> — pitches down by state.</li>
 *   <li><b>Thruster</b> — scaled by state.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class PhoenixBirdAnimator extends AzEntityAnimator<PhoenixBirdEntity> {

    private static final class_2960 ANIMATIONS = class_2960.method_60655(
            "trial_guardians", "animations/phoenix_bird.animation.json");

    private static final float RING_IDLE_SPEED = 2.4f; // deg/tick
    private static final float RING_CHARGE_SPEED = 13f;
    // Wing Z angles in degrees: rest, flared and folded.
    private static final float WING_REST = 6f;
    private static final float WING_FLARE = 34f;
    private static final float WING_FOLD = -48f;
    // Wing beat amplitude in degrees.
    private static final float BEAT_DEGREES = 13f;
    private static final float BEAT_PERIOD = 7f;    // ticks (~0.35s per beat)
    private static final float SMOOTHING = 0.2f;

    /**
     * Starts at rest so the first frames don't swing the wings in from zero.
     */
    private float wingAngle = WING_REST;
    private float ringAngle = 0f;

    /**
     * Integer.MIN_VALUE makes the first frame step the wing and ring angles.
     */
    private int lastTick = Integer.MIN_VALUE;

    @Override
    public void registerControllers(AzAnimationControllerContainer<PhoenixBirdEntity> controllers) {
        controllers.add(AzAnimationController.builder(this, "base")
                .setTransitionLength(2).build());
    }

    @Override
    public @NotNull class_2960 getAnimationLocation(PhoenixBirdEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(PhoenixBirdEntity entity, float partialTick) {
        super.setCustomAnimations(entity, partialTick);

        AzBakedModel model = context().boneCache().getBakedModel();
        if (model == null) {
            return;
        }

        // State targets step once per world tick; render frames in between reuse
        // the accumulated angles.
        if (entity.field_6012 != lastTick) {
            lastTick = entity.field_6012;
            advance(entity);
        }

        // The beat uses partialTick for smooth flapping, while wing and ring angles change only
        // once per tick.
        float t = entity.field_6012 + partialTick;
        PhoenixBirdEntity.State state = entity.getState();

        pose(model, "core_ring_a", 0f, ringAngle, 0f);
        // Ring b turns the opposite way at 1.35 times ring a's angle.
        pose(model, "core_ring_b", 0f, -ringAngle * 1.35f, 0f);

        // Sinusoidal wing beat while flying.
        float beat = state == PhoenixBirdEntity.State.FLYING
                ? class_3532.method_15374(t / BEAT_PERIOD * 6.2831855f) * BEAT_DEGREES : 0f;
        // With BEAT_PERIOD 7 the beat completes one cycle every 7 ticks, about 0.35 s at 20 ticks
        // per second, swinging ±13°. The right wing takes negated angles so both wings move as a
        // mirror pair.
        pose(model, "wing_left", 0f, 0f, wingAngle + beat);
        pose(model, "wing_right", 0f, 0f, -wingAngle - beat);
        // The tips follow the wing angle at a smaller share.
        pose(model, "wing_left_tip", 0f, 0f, wingAngle * 0.6f);
        pose(model, "wing_right_tip", 0f, 0f, -wingAngle * 0.6f);

        float headPitch = switch (state) {
            // Under AIM the head dips with charge, reaching 10° at charge 1.
            case AIM -> entity.getCharge() * 10f;
            case BREATH -> 12f;
            case DIVE -> 38f;
            default -> 0f;
        };
        pose(model, "head", headPitch, 0f, 0f);

        // Scale is set outright each frame, so leaving DYING or FLYING returns the thruster to 1.
        scale(model, "thruster", state == PhoenixBirdEntity.State.DYING ? 0.3f
                : state == PhoenixBirdEntity.State.FLYING ? 1.25f : 1f);
    }

    private void advance(PhoenixBirdEntity entity) {
        float targetFlare = switch (entity.getState()) {
            case AIM -> class_3532.method_16439(entity.getCharge(), WING_REST, WING_FLARE);
            case BREATH -> WING_FLARE;
            case DIVE, DYING -> WING_FOLD;
            default -> WING_REST;
        };
        wingAngle = class_3532.method_16439(SMOOTHING, wingAngle, targetFlare);
        float targetSpin = RING_IDLE_SPEED + RING_CHARGE_SPEED * entity.getCharge();
        // Wrapping at 7200 keeps the angle bounded so float precision holds over long lifetimes;
        // 7200 and 1.35 × 7200 are both whole turns, so neither ring jumps. At
        // charge 1 the rings spin 2.4 + 13 = 15.4° per tick.
        ringAngle = (ringAngle + targetSpin) % 7200f;
    }

    /**
     * Sets rotations outright rather than adding, so any keyframed rotation on these bones is
     * replaced each frame. Angles are given in degrees.
     */
    private void pose(AzBakedModel model, String bone, float pitch, float yaw, float roll) {
        AzBone target = model.getBoneOrNull(bone);
        if (target == null) {
            return;
        }
        target.setRotX((float) Math.toRadians(pitch));
        target.setRotY((float) Math.toRadians(yaw));
        target.setRotZ((float) Math.toRadians(roll));
    }

    private void scale(AzBakedModel model, String bone, float factor) {
        AzBone target = model.getBoneOrNull(bone);
        if (target == null) {
            return;
        }
        target.setScaleX(factor);
        target.setScaleY(factor);
        target.setScaleZ(factor);
    }
}
