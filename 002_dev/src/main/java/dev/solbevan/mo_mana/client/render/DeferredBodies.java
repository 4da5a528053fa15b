package dev.solbevan.mo_mana.client.render;

import dev.solbevan.atlasvfx.WorldRenderHook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Quaternionf;

/**
 * Defers bodies we draw BY HAND to the {@code AFTER_WEATHER} world-render stage.
 *
 * <p>Bodies deferred from an entity renderer are drawn there in one batch. Each
 * body's world placement is re-applied here, camera-relative, before its drawer
 * runs.</p>
 */
public final class DeferredBodies {
    /** Bound how many we ever accumulate, so a stale frame can't grow without end. */
    private static final int OVERFLOW = 1024;

    @FunctionalInterface
    public interface Drawer<E extends class_1297> {
        void draw(E entity, float tickDelta, class_4587 matrices,
                  class_4597 vertices, int light, Quaternionf camera);
    }

    /**
     * One queued body. The entity is read again at flush time, so its placement uses that frame's
     * tickDelta.
     */
    private record Pending<E extends class_1297>(E entity, int light, Drawer<E> drawer) {
        void draw(float tickDelta, class_4587 matrices, class_4597 vertices,
                  class_243 camera, Quaternionf cameraRotation) {
            // Camera-relative placement: the body's lerped world position minus the camera.
            class_243 at = entity.method_30950(tickDelta);
            // The push/pop pair keeps each body's translation from leaking into the next body's
            // placement.
            matrices.method_22903();
            matrices.method_22904(at.field_1352 - camera.field_1352, at.field_1351 - camera.field_1351,
                    at.field_1350 - camera.field_1350);
            drawer.draw(entity, tickDelta, matrices, vertices, light, cameraRotation);
            matrices.method_22909();
        }
    }

    private static final List<Pending<?>> PENDING = new ArrayList<>();

    private DeferredBodies() {
    }

    public static void register() {
        // Each call adds another listener, so call this once.
        WorldRenderHook.AFTER_WEATHER.register(DeferredBodies::flush);
    }

    /**
     * Queues a body for world-space drawing in the deferred pass.
     *
     * @param entity   the entity whose body is drawn; its lerped position places it
     * @param light    packed light to render with
     * @param drawer   draws the body at the local origin
     */
    public static <E extends class_1297> void defer(E entity, int light, Drawer<E> drawer) {
        // Once 1024 bodies are queued without a flush, the whole queue is dropped, not just the
        // oldest entries, so a queue that is never flushed stays bounded.
        if (PENDING.size() >= OVERFLOW) {
            PENDING.clear();
        }
        PENDING.add(new Pending<>(entity, light, drawer));
    }

    private static void flush(WorldRenderHook.Context context) {
        if (PENDING.isEmpty()) {
            return;
        }

        class_243 camera = context.camera().method_19326();
        // A copy of the camera rotation that every drawer in this flush shares, so drawers never
        // touch the camera's own quaternion.
        Quaternionf cameraRotation = new Quaternionf(context.camera().method_23767());

        try {
            for (Pending<?> pending : PENDING) {
                pending.draw(context.tickDelta(), context.matrices(), context.consumers(),
                        camera, cameraRotation);
            }
        } finally {
            // Cleared in finally so a drawer that throws doesn't leave the same bodies to be drawn
            // again next frame.
            PENDING.clear();
            // Draw whatever the bodies buffered, even if one of them failed.
            if (context.consumers() instanceof class_4597.class_4598 immediate) {
                immediate.method_22993();
            }
        }
    }
}
