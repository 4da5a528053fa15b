// Stand-in for Architectury's ClientGuiEvent (the HUD drawn over the world each frame); only what this project uses.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = EventFactory.createLoop();

    interface RenderHud {
        void renderHud(class_332 graphics, class_9779 tickCounter);
    }
}
