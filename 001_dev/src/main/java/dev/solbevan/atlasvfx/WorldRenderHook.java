/*
 * Two Architectury loop events fired during world rendering; each listener receives a Context with
 * the pose stack, buffer consumers, camera and tickDelta, which FxWorld.render reads.
 */
package dev.solbevan.atlasvfx;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

@FunctionalInterface
public interface WorldRenderHook {
    Event<WorldRenderHook> AFTER_TRANSLUCENT = EventFactory.createLoop();
    Event<WorldRenderHook> AFTER_WEATHER = EventFactory.createLoop();

    record Context(
        class_4587 matrices,
        class_4597 consumers,
        class_4184 camera,
        float tickDelta
    ) {
    }

    void render(Context context);
}
