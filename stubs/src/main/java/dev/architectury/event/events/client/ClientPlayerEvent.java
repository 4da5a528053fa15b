// Stand-in for Architectury's ClientPlayerEvent (client player joins, leaves a world and respawns); only what this project uses.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_746;

public interface ClientPlayerEvent {
    Event<ClientPlayerJoin> CLIENT_PLAYER_JOIN = EventFactory.createLoop();
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.createLoop();
    Event<ClientPlayerRespawn> CLIENT_PLAYER_RESPAWN = EventFactory.createLoop();

    interface ClientPlayerJoin {
        void join(class_746 player);
    }

    interface ClientPlayerQuit {
        void quit(class_746 player);
    }

    interface ClientPlayerRespawn {
        void respawn(class_746 oldPlayer, class_746 newPlayer);
    }
}
