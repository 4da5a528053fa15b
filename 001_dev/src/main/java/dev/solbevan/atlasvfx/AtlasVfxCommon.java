package dev.solbevan.atlasvfx;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;
import dev.solbevan.atlasvfx.appearance.AppearanceServer;
import dev.solbevan.atlasvfx.cue.FxCuePayload;
import dev.solbevan.atlasvfx.cue.TelegraphPayload;

/** Setup shared by both sides; the client adds its own in {@link AtlasVfx#initClient}. */
public final class AtlasVfxCommon {

    private AtlasVfxCommon() {
    }

    public static void init() {
        AtlasVfxConfig.load();
        if (Platform.getEnvironment() == Env.SERVER) {
            // Only a dedicated server registers the cue types here; a client registers them with its
            // receivers.
            NetworkManager.registerS2CPayloadType(FxCuePayload.ID, FxCuePayload.CODEC);
            NetworkManager.registerS2CPayloadType(TelegraphPayload.ID, TelegraphPayload.CODEC);
        }
        AppearanceServer.init();
    }
}
