/*
 * Wires up the mod's client side. init registers keybinds, the saved HUD layout, render and
 * particle hooks, entity renderers, server-to-client payload receivers, and listeners for ticks,
 * joins, quits and HUD rendering. Each receiver queues its payload onto the client thread and
 * hands it to a client state holder or an effect class. The tick listener turns buffered key
 * presses into casting, ordering, binding and HUD-editor actions, then advances those holders.
 * Joining and quitting a server both clear per-session casting and effect state.
 */
package dev.solbevan.mo_mana.client;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.client.level.entity.EntityRendererRegistry;
import dev.architectury.registry.client.particle.ParticleProviderRegistry;
import dev.architectury.registry.client.rendering.RenderTypeRegistry;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.client.fx.CastFx;
import dev.solbevan.mo_mana.client.fx.HudBarFx;
import dev.solbevan.mo_mana.client.fx.WorldFx;
import dev.solbevan.mo_mana.client.hud.CastCircleFlash;
import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.client.hud.ManaHudConfig;
import dev.solbevan.mo_mana.client.hud.ManaHudEditorScreen;
import dev.solbevan.mo_mana.client.hud.ManaHudOverlay;
import dev.solbevan.mo_mana.client.hud.ScreenShatter;
import dev.solbevan.mo_mana.client.particle.SpellParticlePatternPlayer;
import dev.solbevan.mo_mana.client.render.BoulderRenderer;
import dev.solbevan.mo_mana.client.render.CastingCircleRenderer;
import dev.solbevan.mo_mana.client.render.ConjuredEntityRenderer;
import dev.solbevan.mo_mana.client.render.DeferredBodies;
import dev.solbevan.mo_mana.client.render.GroundEffectRenderer;
import dev.solbevan.mo_mana.client.render.ManaweaveModels;
import dev.solbevan.mo_mana.client.render.RuneSpellRenderer;
import dev.solbevan.mo_mana.client.render.SpellProjectileRenderer;
import dev.solbevan.mo_mana.client.render.WizardEntityRenderer;
import dev.solbevan.mo_mana.client.screen.AnnulmentScreen;
import dev.solbevan.mo_mana.client.screen.RebirthScreen;
import dev.solbevan.mo_mana.client.staff.BoulderFx;
import dev.solbevan.mo_mana.client.staff.FreezeFx;
import dev.solbevan.mo_mana.client.staff.LaunchFx;
import dev.solbevan.mo_mana.client.staff.StaffFx;
import dev.solbevan.mo_mana.client.staff.TorrentFx;
import dev.solbevan.mo_mana.client.staff.WaterbendingFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.item.AnnulmentItem;
import dev.solbevan.mo_mana.item.RebirthItem;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.CastAreaS2CPayload;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.network.CatastropheS2CPayload;
import dev.solbevan.mo_mana.network.CompositionCancelledS2CPayload;
import dev.solbevan.mo_mana.network.ConfigSyncS2CPayload;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;
import dev.solbevan.mo_mana.network.ManaburnS2CPayload;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.network.RuneSpellS2CPayload;
import dev.solbevan.mo_mana.network.SpellFxS2CPayload;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.network.TattooGlowS2CPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;
import dev.solbevan.mo_mana.rune.ViewerRuneKnowledge;
import dev.solbevan.mo_mana.spell.SpellExplosions;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Has no fields of its own; everything it registers forwards to other client classes.
 */
public final class MoManaClient {

    /**
     * Private so the class is never instantiated; init is called statically.
     */
    private MoManaClient() {
    }

    /**
     * Registers everything in one pass; the listeners added here only fire later, on client ticks,
     * incoming packets, joins, quits and HUD renders.
     */
    public static void init() {
        MoManaKeybinds.register();
        ManaHudConfig.load();

        // Using an annulment or rebirth item on the client opens its screen.
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // The item-use event also fires for the logical server, so this side check returns
            // pass there and lets normal item handling run.
            if (!player.method_37908().field_9236) {
                return CompoundEventResult.pass();
            }
            // Example: right-clicking with an annulment item on the client opens AnnulmentScreen,
            // and interruptTrue returns the stack as handled, so the click goes no further.
            if (stack.method_7909() instanceof AnnulmentItem) {
                class_310.method_1551().method_1507(new AnnulmentScreen());
                return CompoundEventResult.interruptTrue(stack);
            }
            if (stack.method_7909() instanceof RebirthItem) {
                class_310.method_1551().method_1507(new RebirthScreen());
                return CompoundEventResult.interruptTrue(stack);
            }
            return CompoundEventResult.pass();
        });

        // The dripstone block renders in the cutout layer.
        ModBlocks.DRIPSTONE.listen(block -> RenderTypeRegistry.register(
                class_1921.method_23581(), block));

        // NOTHING gets a provider that never creates a particle.
        ParticleProviderRegistry.register(SpellExplosions.NOTHING,
                (type, level, x, y, z, xSpeed, ySpeed, zSpeed) -> null);

        GroundEffectRenderer.register();
        CastingCircleRenderer.register();
        RuneSpellRenderer.register();
        // CastFx draws its world effects from a hook that runs after the translucent pass.
        WorldRenderHook.AFTER_TRANSLUCENT.register(CastFx::renderWorld);
        RuneResourceLoader.register();
        // Points the shared rune code at the client's knowledge set, which the rune knowledge
        // receiver below fills from server payloads.
        ViewerRuneKnowledge.bind(ClientRuneKnowledge::knows);

        EntityRendererRegistry.register(ModEntities.SPELL_PROJECTILE, SpellProjectileRenderer::new);
        EntityRendererRegistry.register(ModEntities.BOULDER, BoulderRenderer::new);
        DeferredBodies.register();
        EntityRendererRegistry.register(ModEntities.CONJURED, ConjuredEntityRenderer::new);
        EntityRendererRegistry.register(ModEntities.WIZARD, WizardEntityRenderer::new);

        ManaweaveModels.registerItemColors();

        // Each receiver wraps its work in context.queue so it runs on the client main thread
        // rather than on the network thread that decoded the packet.
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, ConfigSyncS2CPayload.ID, ConfigSyncS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> MoManaConfig.applyServerConfig(payload.json())));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, ManaSyncS2CPayload.ID, ManaSyncS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientManaState.update(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, PreparedSpellS2CPayload.ID, PreparedSpellS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientPreparedSpell.update(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, RuneKnowledgeS2CPayload.ID, RuneKnowledgeS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientRuneKnowledge.update(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, CastFeedbackS2CPayload.ID, CastFeedbackS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ManaHudOverlay.flash(payload.kind())));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, CastCircleFlashS2CPayload.ID, CastCircleFlashS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> CastCircleFlash.accept(payload)));
        // When cancelComposition returns false for the payload's session id, the overlay keeps its
        // current state.
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, CompositionCancelledS2CPayload.ID, CompositionCancelledS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    if (ClientCastingManager.cancelComposition(payload.sessionId())) {
                        CastingOverlay.reset();
                    }
                }));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, GroundEffectS2CPayload.ID, GroundEffectS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    // A ground effect needs a loaded world both to store the field and to convert
                    // the payload against the world's current time, so a packet that arrives with
                    // no world loaded is dropped.
                    if (class_310.method_1551().field_1687 != null) {
                        GroundEffects.add(class_310.method_1551().field_1687,
                                payload.toField(class_310.method_1551().field_1687.method_8510()));
                    }
                }));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, RuneSpellS2CPayload.ID, RuneSpellS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientRuneSpells.accept(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, CastingPoseS2CPayload.ID, CastingPoseS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientCastingPoses.accept(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, CastReleaseS2CPayload.ID, CastReleaseS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientCastRelease.accept(payload)));
        // Unlike the other receivers, this one reads the local player as soon as the packet is
        // handled, before queueing. If no player exists at that moment, the tattoo sync is skipped
        // entirely.
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, TattooSyncS2CPayload.ID, TattooSyncS2CPayload.CODEC,
                (payload, context) -> {
                    class_746 self = class_310.method_1551().field_1724;
                    if (self != null) {
                        context.queue(() -> Tattoos.of(self).acceptSync(payload.counts(), payload.capacity()));
                    }
                });
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, TattooGlowS2CPayload.ID, TattooGlowS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientTattooGlow.accept(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, SpellParticlePatternS2CPayload.ID, SpellParticlePatternS2CPayload.CODEC,
                (payload, context) -> context.queue(
                        () -> SpellParticlePatternPlayer.accept(class_310.method_1551(), payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, SpellFxS2CPayload.ID, SpellFxS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> WorldFx.accept(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, StaffFxS2CPayload.ID, StaffFxS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> StaffFx.accept(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, ManaburnS2CPayload.ID, ManaburnS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientManaburn.accept(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, CastAreaS2CPayload.ID, CastAreaS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> CastTelegraph.begin(payload)));
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, CatastropheS2CPayload.ID, CatastropheS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ScreenShatter.start(payload.strength(), payload.seed())));
        WaterbendingFx.register();
        BoulderFx.register();
        FreezeFx.register();
        LaunchFx.register();
        TorrentFx.register();

        // Runs once per client tick, after the game's own tick work.
        ClientTickEvent.CLIENT_POST.register(client -> {
            // A dead or spectating player drops any gesture in progress.
            if (client.field_1724 != null
                    && (!client.field_1724.method_5805() || client.field_1724.method_7325())
                    && CastingOverlay.hasActiveGesture()) {
                CastingOverlay.reset();
            }

            // The while loop drains every press buffered since the last tick, so two quick presses
            // give two actions. The continue still consumes a press made with no living,
            // non-spectating player, so that press never fires later.
            while (MoManaKeybinds.COMPOSE.method_1436()) {
                if (client.field_1724 == null || !client.field_1724.method_5805() || client.field_1724.method_7325()) {
                    continue;
                }
                // The branches form a priority order: cancel an active order, continue a
                // composition, start a queued composition, order the hovered summon (passing
                // whether the player is sneaking), discard a prepared spell, and only then start a
                // fresh composition. Example: with a prepared spell and no summon hovered, a press
                // discards the spell instead of composing.
                if (ClientOrderManager.isOrdering()) {
                    CastingOverlay.cancel();
                } else if (ClientCastingManager.isComposing()) {
                    CastingOverlay.handleComposeKey();
                } else if (ClientCastingManager.queueRequested()) {
                    ClientCastingManager.beginComposition(true);
                } else if (ClientOrderManager.hoveredSummon() != null) {
                    ClientOrderManager.begin(
                            ClientOrderManager.hoveredSummon(),
                            client.field_1724.method_5715());
                } else if (ClientPreparedSpell.isPresent()) {
                    ClientCastingManager.discardSpell();
                } else {
                    ClientCastingManager.beginComposition();
                }
            }
            // Bind presses are drained and checked against the player's state the same way. A
            // press while a binding is active cancels it.
            while (MoManaKeybinds.BIND.method_1436()) {
                if (client.field_1724 == null || !client.field_1724.method_5805() || client.field_1724.method_7325()) {
                    continue;
                }
                if (ClientBindingManager.isBinding()) {
                    CastingOverlay.cancel();
                } else if (ClientCastingManager.isComposing() || ClientOrderManager.isOrdering()) {
                    // One gesture at a time
                } else if (!ClientBindingManager.unlocked()) {
                    // The overlay shows a red translated message saying binding is locked, and no
                    // binding starts.
                    CastingOverlay.say(class_2561
                            .method_43471("message.mo_mana.bind_locked")
                            .method_27692(class_124.field_1061));
                } else {
                    ClientBindingManager.begin();
                }
            }

            // Presses made with no player present are consumed without opening the editor.
            while (MoManaKeybinds.HUD_EDITOR.method_1436()) {
                if (client.field_1724 != null) {
                    client.method_1507(new ManaHudEditorScreen());
                }
            }
            // These updates run after every key press of this tick has been handled, so they see
            // the state those presses left behind.
            CastInput.tick(client);
            ClientCharge.tick(client);
            ClientCastingManager.tickChannelAim(client);
            DrawingCursor.update(client);
            // Ground effects and rune spells are ticked against the current world and are skipped
            // while no world is loaded.
            if (client.field_1687 != null) {
                GroundEffects.tick(client.field_1687);
                ClientRuneSpells.tick(client.field_1687);
            }
            SpellParticlePatternPlayer.tick(client);
            CastFx.tick(client);
        });

        // Joining a server starts from empty state: effects, input, charge, audio, the prepared
        // spell, rune knowledge, casting poses, tattoo glow, ground effects and rune spells are
        // all cleared.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> {
            class_310 client = class_310.method_1551();
            CastCircleFlash.clear();
            CastingOverlay.reset();
            CastInput.reset();
            ClientCharge.reset();
            ChargeAudio.clear();
            ClientCastRelease.clear();
            CastFx.clear();
            StaffFx.clear();
            ClientManaburn.clear();
            ScreenShatter.clear();
            HudBarFx.clear();
            // Resets the prepared spell by applying the EMPTY payload through the normal update
            // path, not through a separate clear call.
            ClientPreparedSpell.update(PreparedSpellS2CPayload.EMPTY);
            ClientRuneKnowledge.clear();
            SpellParticlePatternPlayer.clear();
            ClientCastingPoses.clear();
            ClientTattooGlow.clear();
            if (client.field_1687 != null) {
                GroundEffects.clear(client.field_1687);
            }
            ClientRuneSpells.clear(client.field_1687);
        });
        // Quitting clears much the same input and effect state and also restores the local config.
        // Rune knowledge, casting poses, tattoo glow, HUD bar effects, ground effects and rune
        // spells are cleared on the next join instead.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            CastCircleFlash.clear();
            CastingOverlay.reset();
            CastInput.reset();
            ClientCharge.reset();
            ChargeAudio.clear();
            ClientCastRelease.clear();
            CastFx.clear();
            StaffFx.clear();
            ClientManaburn.clear();
            ScreenShatter.clear();
            // The config sync receiver applies the server's config, so this returns to the local
            // settings once the session ends.
            MoManaConfig.restoreLocalConfig();
            ClientPreparedSpell.update(PreparedSpellS2CPayload.EMPTY);
            SpellParticlePatternPlayer.clear();
        });

        // Layers are drawn in this order, so the screen shatter is painted over the mana HUD, the
        // casting overlay and the circle flash.
        ClientGuiEvent.RENDER_HUD.register((guiGraphics, tickCounter) -> {
            // The partial-tick value lets the flash animate between ticks rather than stepping
            // once per tick.
            CastCircleFlash.render(guiGraphics, tickCounter.method_60637(false));
            ManaHudOverlay.render(guiGraphics);
            CastingOverlay.render(guiGraphics);
            ScreenShatter.render(guiGraphics);
        });
    }
}
