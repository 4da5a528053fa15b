/*
 * Bridges Fabric client events onto the mod's own hooks at startup. Two world render events are
 * repackaged as WorldRenderHook.Context values and forwarded to the matching hook invokers. Every
 * living-entity renderer is given an OverlayFeatureRenderer layer, and then the client-side
 * initialisation runs.
 */
package dev.solbevan.atlasvfx.fabric;

import dev.solbevan.atlasvfx.AtlasVfx;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.atlasvfx.character.OverlayFeatureRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public final class AtlasVfxFabricClient implements ClientModInitializer {

    /**
     * Builds the overlay layer from the callback's renderer with a raw cast, since the renderer
     * type the callback supplies and the type the layer expects differ generically.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static OverlayFeatureRenderer overlays(net.minecraft.class_922 renderer) {
        return new OverlayFeatureRenderer<>((net.minecraft.class_3883) renderer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onInitializeClient() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> WorldRenderHook.AFTER_TRANSLUCENT.invoker().render(
                new WorldRenderHook.Context(context.matrixStack(), context.consumers(),
                        context.camera(), context.tickCounter().method_60637(false))));
        // Fabric's LAST event feeds the AFTER_WEATHER hook, while AFTER_TRANSLUCENT above maps one
        // to one. When this event supplies no provider, one reached through static client calls is
        // used instead.
        WorldRenderEvents.LAST.register(context -> WorldRenderHook.AFTER_WEATHER.invoker().render(
                new WorldRenderHook.Context(context.matrixStack(),
                        context.consumers() != null ? context.consumers()
                                : net.minecraft.class_310.method_1551()
                                        .method_22940().method_23000(),
                        context.camera(), context.tickCounter().method_60637(false))));
        // Attach an overlay layer to every living-entity renderer.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
                (type, renderer, helper, context) -> helper.register(overlays(renderer)));
        AtlasVfx.initClient();
    }
}
