// Stand-in for Fabric API's WorldRenderEvents (callbacks at points of the world frame; Architectury's Event type is reused); only what this project uses.
package net.fabricmc.fabric.api.client.rendering.v1;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

public final class WorldRenderEvents {
    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createLoop();
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createLoop();
    public static final Event<Last> LAST = EventFactory.createLoop();

    private WorldRenderEvents() {
    }

    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }

    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
