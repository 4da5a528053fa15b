package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client mirror of each entity's casting pose, keyed by entity id and fed by
 * {@link CastingPoseS2CPayload}. Inactive poses are dropped.
 */
public final class ClientCastingPoses {

    private static final Map<Integer, CastingPose> POSES = new ConcurrentHashMap<>();

    private ClientCastingPoses() {}

    public static void accept(CastingPoseS2CPayload payload) {
        // Stage and tier indices are clamped into range, so an out-of-range value from the server
        // picks the first or last constant instead of throwing.
        CastStage[] stages = CastStage.values();
        ManipulationTier[] tiers = ManipulationTier.values();
        CastingPose arrived = new CastingPose(
                stages[Math.max(0, Math.min(payload.stage(), stages.length - 1))],
                payload.holding(),
                payload.rune(),
                tiers[Math.max(0, Math.min(payload.tier(), tiers.length - 1))],
                payload.seed(),
                payload.charging());
        // An inactive pose is removed rather than stored, and either branch returns the previous
        // pose for the flip check.
        CastingPose before = arrived.active()
                ? POSES.put(payload.playerId(), arrived)
                : POSES.remove(payload.playerId());
        // Let the charge audio know whenever the charging state flips.
        boolean was = before != null && before.charging();
        if (arrived.charging() != was) {
            ChargeAudio.windUpChanged(payload.playerId(), arrived.charging(), arrived.rune());
        }
    }

    public static boolean isCharging(int entityId) {
        CastingPose pose = POSES.get(entityId);
        return pose != null && pose.charging();
    }

    /**
     * Whether this entity is winding up a cast: it is charging, it is a wizard in an active cast stage,
     * or it is the local player winding up a charge.
     */
    public static boolean isWindingUp(int entityId) {
        if (isCharging(entityId)) {
            return true;
        }
        CastingPose pose = POSES.get(entityId);
        class_638 world = class_310.method_1551().field_1687;
        // A wizard counts while its stage is active; for players only charging or the local
        // wind-up counts.
        if (pose != null && pose.stage().isActive()
                && world != null && world.method_8469(entityId) instanceof WizardEntity) {
            return true;
        }
        class_746 player = class_310.method_1551().field_1724;
        return player != null && player.method_5628() == entityId && ClientCharge.winding();
    }

    public static Map<Integer, CastingPose> all() {
        return POSES;
    }

    public static void clear() {
        POSES.clear();
    }
}
