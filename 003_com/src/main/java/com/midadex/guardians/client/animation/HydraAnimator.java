package com.midadex.guardians.client.animation;

import com.midadex.guardians.boss.hydra.HydraEntity;

import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * Procedural passes for the Hydra's five necks, added on top of the keyframed pose.
 *
 * <p>Each frame, after the controller has posed the bones, every neck gets:
 *
 * <ul>
 *   <li><b>Idle life.</b> A slow per-head bob and sway, phase-shifted per head.</li>
 *   <li><b>Per-head strike.</b> A head's recoil ({@link HydraEntity#headRecoil})
 *       swings it forward.</li>
 *   <li><b>Lazy rotation.</b> The heads turn toward where the hydra looks and trail
 *       the body's turn, each by its own share.</li>
 *   <li><b>The coil.</b> While winding up, the heads coil backward in unison.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class HydraAnimator extends GuardianAnimator<HydraEntity> {

    // Weights along each neck, base bone outward.
    private static final float[] CHAIN_WEIGHTS = {0.22f, 0.30f, 0.31f, 0.17f};

    // Pitch and yaw offsets in degrees, added on top of the keyframed pose.
    private static final float UPRIGHT_PITCH = -22f; // resting head nod, relative to bind
    private static final float IDLE_PITCH = 4f;      // vertical bob amplitude
    private static final float IDLE_YAW = 6.5f;      // idle sway, degrees
    private static final float COIL_PITCH = -26f;    // telegraph coil-back
    private static final float STRIKE_PITCH = 42f;   // snap-forward swing on recoil

    // Lazy rotation: fraction of the body's turn each head trails by, per head,
    // the gain on the body's per-tick turn, and the largest lag in degrees.
    private static final float[] LAG_SHARE = {0.95f, 0.70f, 0.70f, 0.95f, 0.30f};
    private static final float LAG_GAIN = 0.6f;
    private static final float MAX_LAG_DEGREES = 26f;

    // Share of the head-to-body yaw offset each head turns by, and each head's
    // idle phase offset.
    private static final float[] AIM_SHARE = {0.55f, 0.35f, 0.35f, 0.55f, 0.95f};
    private static final float[] PHASE = {0f, 1.9f, 3.4f, 5.1f, 2.6f};

    /**
     * Persists across frames so the coil eases in and out rather than snapping when winding up
     * starts or stops.
     */
    private float coilBlend = 0f;

    public HydraAnimator() {
        super("animations/hydra.animation.json");
    }

    @Override
    public void setCustomAnimations(HydraEntity entity, float partialTick) {
        // The offsets below are added to the bones' current rotations, so the keyframed pose must
        // be applied first.
        super.setCustomAnimations(entity, partialTick);

        AzBakedModel model = context().boneCache().getBakedModel();
        if (model == null) {
            return;
        }

        // Adding partialTick lets time advance smoothly between ticks, so the idle motion doesn't
        // step at tick rate.
        float time = entity.field_6012 + partialTick;
        float coil = entity.isWindingUp() ? 1f : 0f;
        coilBlend = class_3532.method_16439(0.18f, coilBlend, coil);

        // How far the head yaw is turned away from the body yaw.
        float bodyTurn = class_3532.method_15393(entity.field_6241 - entity.field_6283);
        // World turn rate: how much the body yaw moved since last tick (degrees). When
        // the body turns, the necks lag it (world-lazy rotation).
        float bodyTurnRate = class_3532.method_15393(entity.field_6283 - entity.field_6220);

        // PHASE, LAG_SHARE, AIM_SHARE and HydraEntity.HEAD_BONES are indexed by head, so each
        // needs at least five entries.
        for (int head = 0; head < HydraEntity.HEAD_COUNT; head++) {
            poseSnake(model, entity, head, time, bodyTurn, bodyTurnRate);
        }
    }

    private void poseSnake(AzBakedModel model, HydraEntity entity, int head, float time,
                           float bodyTurn, float bodyTurnRate) {
        float phase = PHASE[head];

        // --- idle bob and sway ---
        float idlePitch = class_3532.method_15374((time * 0.06f) + phase) * IDLE_PITCH;
        // Different rates and phase multipliers keep each head's sway out of step with its bob.
        float idleYaw = class_3532.method_15362((time * 0.045f) + (phase * 1.3f)) * IDLE_YAW;

        // --- per-head strike, eased by the recoil curve ---
        float hit = entity.headRecoil(head);
        // A power above 1 keeps small recoil small: hit 0.5 gives about 0.33, a swing of about 14
        // of the 42 degrees, while hit 1 gives the full 42.
        float curve = (float) Math.pow(hit, 1.6);
        float pitch = UPRIGHT_PITCH + idlePitch + (COIL_PITCH * coilBlend) + (STRIKE_PITCH * curve);

        // --- lazy rotation: turn toward the look direction and trail the body's turn ---
        float lag = class_3532.method_15363(-bodyTurnRate * LAG_GAIN * LAG_SHARE[head],
                -MAX_LAG_DEGREES, MAX_LAG_DEGREES);
        // The lag opposes the body's turn. At 20° per tick, head 0 trails by 20 × 0.6 × 0.95 =
        // 11.4°; at 50° per tick, the raw 28.5° is clamped to 26°.
        float yaw = idleYaw + (bodyTurn * AIM_SHARE[head]) + lag;

        // Spread the pose across the neck chain by per-segment weight; missing bones
        // are skipped.
        String[] chain = chainFor(head);
        for (int segment = 0; segment < chain.length; segment++) {
            AzBone bone = model.getBoneOrNull(chain[segment]);
            if (bone == null) {
                continue;
            }
            // CHAIN_WEIGHTS sum to 1.0, so a full chain carries the whole pitch and yaw; a missing
            // bone's share is simply dropped.
            float weight = CHAIN_WEIGHTS[segment];
            bone.setRotX(bone.getRotX() + ((float) Math.toRadians(pitch * weight)));
            bone.setRotY(bone.getRotY() + ((float) Math.toRadians(yaw * weight)));
        }
    }

    private static String[] chainFor(int head) {
        String base = HydraEntity.HEAD_BONES[head];
        // Order must match CHAIN_WEIGHTS, base bone first.
        return new String[]{base, base + "_mid", base + "_top", base + "1"};
    }
}
