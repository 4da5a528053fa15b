/*
 * Draws every ground field of the current client world once per frame, after the translucent
 * world-render stage. The field list comes from GroundEffects, is copied while holding its lock,
 * and the same copy is handed first to the ground painter and then to the cloud painter.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.fx.CloudFx;
import dev.solbevan.mo_mana.client.fx.GroundFx;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundField;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_638;

/** Draws all active ground effects and their clouds. */
public final class GroundEffectRenderer {
    private GroundEffectRenderer() {
    }

    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(context -> {
            class_310 client = class_310.method_1551();
            class_638 world = client.field_1687;
            // Skips the frame when no world is loaded or the hook gives no buffers or matrices,
            // since both painters need all three.
            if (world == null || context.consumers() == null || context.matrices() == null) return;
            List<GroundField> fields = GroundEffects.fields(world);
            if (fields.isEmpty()) return;
            List<GroundField> snapshot;
            // The copy is taken while holding the list's own lock, so the painters iterate a
            // stable list even if code that also locks that list changes it meanwhile.
            synchronized (fields) { snapshot = List.copyOf(fields); }
            // Ground fields are drawn before their clouds, and both use the same snapshot.
            GroundFx.render(context, world, snapshot);
            CloudFx.render(context, world, snapshot);
        });
    }
}
