package com.midadex.guardians.client.champion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * The mod's own per-frame draw hook, fired from Fabric's {@code AFTER_ENTITIES} world render event
 * so what it draws sorts with the entities (unlike atlasvfx's hooks, which run after the
 * translucent pass).
 */
@Environment(EnvType.CLIENT)
public final class WorldRenderHook {
    @FunctionalInterface
    public interface Listener {
        void render(class_4587 matrices, class_4184 camera, class_4597 consumers, float tickDelta);
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private WorldRenderHook() {
    }

    public static void register(Listener listener) {
        LISTENERS.add(listener);
    }

    /** Calls every listener with this frame's matrices, camera, buffers and tick delta. */
    public static void fire(class_4587 matrices, class_4184 camera, class_4597 consumers, float tickDelta) {
        for (Listener listener : LISTENERS) {
            listener.render(matrices, camera, consumers, tickDelta);
        }
    }
}
