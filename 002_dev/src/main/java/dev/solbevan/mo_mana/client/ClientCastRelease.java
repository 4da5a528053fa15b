package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.client.fx.CastFx;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * The cast pose shared by players and wizard casters: a waving pose while winding up, then a short
 * release pose once the server reports the cast.
 */
public final class ClientCastRelease {

    private ClientCastRelease() {
    }

    private record Release(ReleaseKind kind, float waveTime, float startedAt) {
    }

    /**
     * Keyed by entity id. A new release replaces the previous one for that entity.
     */
    private static final Map<Integer, Release> RELEASES = new ConcurrentHashMap<>();

    public static void accept(CastReleaseS2CPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        class_1297 entity = client.field_1687.method_8469(payload.playerId());
        if (entity == null) return;

        // The local player's wind-up ends as soon as its own release is reported.
        if (entity == client.field_1724) ClientCharge.windUpEnded();

        ReleaseKind kind = ReleaseKind.fromOrdinal(payload.kind());
        // Release effects play for any entity found. The pose is stored only for players and
        // wizard casters.
        CastFx.onRelease(payload.playerId(), kind, payload.rune(), payload.tier(), payload.catastrophe());

        if (!(entity instanceof class_1657) && !(entity instanceof WizardEntity)) return;
        // startedAt uses the same clock as progress(), so elapsed time starts at zero.
        RELEASES.put(payload.playerId(), new Release(kind, entity.field_6012, now(client)));
    }

    /** Session state belongs to the world that made it. */
    public static void clear() {
        RELEASES.clear();
    }

    private static float now(class_310 client) {
        return client.field_1687.method_8510() + client.method_60646().method_60637(false);
    }

    private static float progress(int entityId, Release release) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return -1;

        // The release pose lasts 10 ticks.
        float p = (now(client) - release.startedAt()) / ReleaseAnimation.DURATION_TICKS;
        if (p >= 1) {
            // This removes the entry only if it is still this release, so a newer release for the
            // same entity is kept.
            RELEASES.remove(entityId, release);
            return -1;
        }
        // The clamp keeps p at zero if the clock reads earlier than startedAt.
        return Math.max(0, p);
    }

    /** The cast pose for one entity, or null when none is playing. */
    public static ReleaseAnimation.@Nullable Pose modelPose(int entityId, float waveTime, boolean mainIsRight) {
        // Winding up takes precedence over a release pose that is still playing.
        if (ClientCastingPoses.isWindingUp(entityId)) {
            return ReleaseAnimation.waving(waveTime, mainIsRight);
        }
        Release release = RELEASES.get(entityId);
        if (release == null) return null;

        float p = progress(entityId, release);
        if (p < 0) return null;
        return ReleaseAnimation.pose(release.kind(), p, release.waveTime(), mainIsRight);
    }

    /** The same motion in hand-local space, for first person, or null when none is playing. */
    public static ReleaseAnimation.@Nullable Hands hands(int entityId, float time) {
        if (ClientCastingPoses.isWindingUp(entityId)) {
            // Wind-up has no release kind and uses progress 0.
            return ReleaseAnimation.hands(null, 0, time);
        }
        Release release = RELEASES.get(entityId);
        if (release == null) return null;

        float p = progress(entityId, release);
        if (p < 0) return null;
        return ReleaseAnimation.hands(release.kind(), p, release.waveTime());
    }
}
