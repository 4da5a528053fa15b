/*
 * Tracks glowing entity ids on the client: accept adds or removes an id per payload, isMarked
 * reads the set and clear empties it.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.network.TattooGlowS2CPayload;

import java.util.HashSet;
import java.util.Set;

/** Which players' tattoos glow, by entity id, as the server reports them. */
public final class ClientTattooGlow {
    private static final Set<Integer> MARKED = new HashSet<>();

    private ClientTattooGlow() {
    }

    /**
     * A duplicate add, or a remove of an id that is absent, changes nothing.
     */
    public static void accept(TattooGlowS2CPayload payload) {
        if (payload.visible()) {
            MARKED.add(payload.entityId());
        } else {
            MARKED.remove(payload.entityId());
        }
    }

    public static boolean isMarked(int entityId) {
        return MARKED.contains(entityId);
    }

    public static void clear() {
        MARKED.clear();
    }
}
