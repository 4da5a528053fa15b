/*
 * Performs one-time client setup. It hooks the shared FxWorld and FxAttachments into post-tick and
 * after-translucent render events, wipes character effects, attachments and world state when the
 * player joins or quits, and resets cached models and appearances when client resources reload. It
 * then registers cue receivers, parity capture, appearance handling and commands.
 */
package dev.solbevan.atlasvfx;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.solbevan.atlasvfx.appearance.AppearanceClient;
import dev.solbevan.atlasvfx.appearance.Appearances;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.cue.FxCueHandlers;
import dev.solbevan.atlasvfx.model.GeoAssets;
import dev.solbevan.atlasvfx.parity.ParityCapture;

import net.minecraft.class_3264;
import net.minecraft.class_4013;

public final class AtlasVfx {
    public static final String MOD_ID = "atlasvfx";

    private static boolean started;

    private AtlasVfx() {
    }

    /** Client-only setup; runs once. */
    public static void initClient() {
        // The static flag turns later calls into no-ops, so listeners are never registered twice;
        // a second registration would tick and render the same effects twice.
        if (started) {
            return;
        }
        started = true;

        FxWorld world = FxWorld.get();
        FxAttachments attachments = FxAttachments.get();

        ClientTickEvent.CLIENT_POST.register(world::tick);
        ClientTickEvent.CLIENT_POST.register(attachments::tick);
        // Join and quit run the same reset so that effects from one world or session never carry
        // into the next.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> {
            CharacterEffects.clearAll();
            attachments.clear();
            world.clear();
        });
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            CharacterEffects.clearAll();
            attachments.clear();
            world.clear();
        });
        WorldRenderHook.AFTER_TRANSLUCENT.register(world::render);

        FxCueHandlers.registerReceivers();
        ParityCapture.install();

        // Clear cached models and reload appearances whenever client resources reload.
        ReloadListenerRegistry.register(class_3264.field_14188, (class_4013) manager -> {
            GeoAssets.clear();
            Appearances.reload(manager);
        });
        AppearanceClient.init();
        AtlasVfxCommands.register();
    }
}
