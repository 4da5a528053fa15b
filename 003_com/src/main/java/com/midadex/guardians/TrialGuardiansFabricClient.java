/*
 * Sets up the client once at startup. It first gives each guardian, minion and projectile entity
 * type a way to build its renderer. It then registers the champion cue styles and the slash-effect
 * receiver before initialising that manager. Last, it hooks a callback that runs after entities
 * are drawn in each frame.
 */
package com.midadex.guardians;

import com.midadex.guardians.client.champion.ChampionCueStyles;
import com.midadex.guardians.client.champion.SlashEffectManager;
import com.midadex.guardians.client.champion.WorldRenderHook;
import com.midadex.guardians.client.render.GuardianRenderers;
import com.midadex.guardians.client.render.HydraFangRenderer;
import com.midadex.guardians.client.render.MinotaurPylonRenderer;
import com.midadex.guardians.registry.ModEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class TrialGuardiansFabricClient implements ClientModInitializer {
   @Override
   public void onInitializeClient() {
      EntityRendererRegistry.register(ModEntities.MINOTAUR, GuardianRenderers::minotaur);
      EntityRendererRegistry.register(ModEntities.PHOENIX, GuardianRenderers::phoenix);
      EntityRendererRegistry.register(ModEntities.HYDRA, GuardianRenderers::hydra);
      // The pylon and fang renderers are built by their own constructors, while the other types
      // use factory methods on GuardianRenderers.
      EntityRendererRegistry.register(ModEntities.MINOTAUR_PYLON, MinotaurPylonRenderer::new);
      EntityRendererRegistry.register(ModEntities.HYDRA_FANG, HydraFangRenderer::new);
      EntityRendererRegistry.register(ModEntities.PHOENIX_BIRD, GuardianRenderers::phoenixBird);
      EntityRendererRegistry.register(ModEntities.CHAMPION, GuardianRenderers::champion);
      EntityRendererRegistry.register(ModEntities.CHAMPION_KNIFE, GuardianRenderers::championKnife);
      ChampionCueStyles.register();
      SlashEffectManager.registerReceiver();
      SlashEffectManager.init();

      // Hands WorldRenderHook the matrix stack, camera, vertex consumers and a float read from the
      // tick counter, so it can draw in world space after entities.
      WorldRenderEvents.AFTER_ENTITIES.register(ctx -> WorldRenderHook.fire(
         ctx.matrixStack(), ctx.camera(), ctx.consumers(), ctx.tickCounter().method_60637(false)));
   }
}
