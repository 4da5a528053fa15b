// Stand-in for Architectury's NetworkManager (payload channels between client and server, here in one process); only what this project uses.
package dev.architectury.networking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Keeps a codec and a receiver per direction and payload id, and delivers in the same process by
 * encoding and then decoding each payload through a fresh buffer, with no network connection.
 */
public final class NetworkManager {
    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        class_1657 getPlayer();

        void queue(Runnable task);
    }

    private static final Map<Side, Map<class_2960, class_9139<? super class_9129, ?>>> CODECS = new EnumMap<>(Side.class);
    private static final Map<Side, Map<class_2960, NetworkReceiver<?>>> RECEIVERS = new EnumMap<>(Side.class);

    static {
        for (Side side : Side.values()) {
            CODECS.put(side, new HashMap<>());
            RECEIVERS.put(side, new HashMap<>());
        }
    }

    private NetworkManager() {
    }

    public static <T extends class_8710> void registerReceiver(Side side, class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {
        CODECS.get(side).put(type.id(), codec);
        RECEIVERS.get(side).put(type.id(), receiver);
    }

    public static <T extends class_8710> void registerS2CPayloadType(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec) {
        CODECS.get(Side.S2C).put(type.id(), codec);
    }

    public static boolean canPlayerReceive(class_3222 player, class_8710.class_9154<?> type) {
        // The player argument is ignored here; only whether a client-side receiver is registered
        // for the id counts.
        return RECEIVERS.get(Side.S2C).containsKey(type.id());
    }

    public static boolean canServerReceive(class_8710.class_9154<?> type) {
        return RECEIVERS.get(Side.C2S).containsKey(type.id());
    }

    /** Delivers to the client when {@code player} is the server twin of the client player. */
    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        class_310 client = class_310.method_1551();
        class_746 target = client == null ? null : client.field_1724;
        if (target != null && target.method_5667().equals(player.method_5667())) {
            deliver(Side.S2C, payload, target);
        }
    }

    /** Delivers to the server as the server player with the client player's UUID. */
    public static void sendToServer(class_8710 payload) {
        class_310 client = class_310.method_1551();
        for (class_3222 player : client.method_1576().method_3760().method_14571()) {
            if (player.method_5667().equals(client.field_1724.method_5667())) {
                deliver(Side.C2S, payload, player);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Side side, class_8710 payload, class_1657 player) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_9129, Object> codec = (class_9139<class_9129, Object>) CODECS.get(side).get(id);
        NetworkReceiver<Object> receiver = (NetworkReceiver<Object>) RECEIVERS.get(side).get(id);
        if (codec == null || receiver == null) {
            throw new IllegalStateException("No " + side + " channel registered for " + id);
        }
        class_9129 buffer = new class_9129();
        codec.encode(buffer, payload);
        receiver.receive(codec.decode(buffer), new PacketContext() {
            @Override
            public class_1657 getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable task) {
                // Runs the task at once on the calling thread, unlike Architectury, which hands it
                // to the game thread.
                task.run();
            }
        });
    }
}
