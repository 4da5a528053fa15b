// Stand-in for Architectury's TickEvent (server and server-level tick callbacks); only what this project uses.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public interface TickEvent {
    Event<Server> SERVER_POST = EventFactory.createLoop();
    Event<ServerLevelTick> SERVER_LEVEL_POST = EventFactory.createLoop();

    interface Server {
        void tick(MinecraftServer server);
    }

    interface ServerLevelTick {
        void tick(class_3218 level);
    }
}
