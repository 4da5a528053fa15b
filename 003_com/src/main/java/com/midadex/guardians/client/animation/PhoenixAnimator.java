package com.midadex.guardians.client.animation;

import com.midadex.guardians.boss.phoenix.PhoenixEntity;

import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * Adds one procedural pass to the Phoenix's keyframed animation: a lean into the
 * direction of travel.
 *
 * <p>Only the {@code body} bone is posed here, and the lean is added on top of its
 * keyframed rotation. Pitch (X) follows forward/backward motion, roll (Z) follows
 * sideways motion.
 */
@Environment(EnvType.CLIENT)
public class PhoenixAnimator extends GuardianAnimator<PhoenixEntity> {

    // Degrees of lean per block of horizontal movement in one tick.
    private static final float LEAN_GAIN = 72f;
    private static final float MAX_LEAN = 16f;     // degrees
    private static final float LEAN_SMOOTHING = 0.14f;
    /**
     * Compared as a squared distance, so 0.006 is blocks of horizontal travel per tick.
     */
    private static final double MOTION_DEADBAND = 0.006; // ignore sub-hitch drift

    private float leanPitch = 0f; // forward/back brace
    private float leanRoll = 0f;  // sideways bank

    /**
     * Starts at Integer.MIN_VALUE so the first frame steps the lean.
     */
    private int lastTick = Integer.MIN_VALUE;

    public PhoenixAnimator() {
        super("animations/phoenix.animation.json");
    }

    @Override
    public void setCustomAnimations(PhoenixEntity entity, float partialTick) {
        super.setCustomAnimations(entity, partialTick);

        AzBakedModel model = context().boneCache().getBakedModel();
        if (model == null) {
            return;
        }
        AzBone body = model.getBoneOrNull("body");
        if (body == null) {
            return;
        }

        // Step the smoothed lean once per world tick; render frames in between reuse
        // the value.
        if (entity.field_6012 != lastTick) {
            lastTick = entity.field_6012;
            advanceLean(entity);
        }

        // Added onto the keyframed body rotation; the lean is kept in degrees and converted only
        // here.
        body.setRotX(body.getRotX() + ((float) Math.toRadians(leanPitch)));
        body.setRotZ(body.getRotZ() + ((float) Math.toRadians(leanRoll)));
    }

    private void advanceLean(PhoenixEntity entity) {
        double dx = entity.method_23317() - entity.field_6014;
        double dz = entity.method_23321() - entity.field_5969;

        float wantPitch = 0f;
        float wantRoll = 0f;
        // Squared lengths are compared to avoid a square root. Below the deadband both targets
        // stay 0, so the lean eases back to level instead of holding.
        if ((dx * dx) + (dz * dz) > MOTION_DEADBAND * MOTION_DEADBAND) {
            // Project the world-space movement onto the body's own forward and
            // sideways axes.
            float yaw = (float) Math.toRadians(entity.field_6283);
            double forward = (-dx * class_3532.method_15374(yaw)) + (dz * class_3532.method_15362(yaw));
            double lateral = (dx * class_3532.method_15362(yaw)) + (dz * class_3532.method_15374(yaw));

            // Moving forward pitches the body positive, moving backward negative.
            wantPitch = class_3532.method_15363((float) forward * LEAN_GAIN, -MAX_LEAN, MAX_LEAN);
            // At LEAN_GAIN 72, 0.1 blocks per tick sideways gives 7.2°; 0.25 gives 18° and is
            // clamped to 16°. Pitch scales the same way.
            wantRoll = class_3532.method_15363((float) lateral * LEAN_GAIN, -MAX_LEAN, MAX_LEAN);
        }

        leanPitch = class_3532.method_16439(LEAN_SMOOTHING, leanPitch, wantPitch);
        leanRoll = class_3532.method_16439(LEAN_SMOOTHING, leanRoll, wantRoll);
    }
}
