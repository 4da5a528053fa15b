/*
 * Sends a player's tattoo counts and capacity from server to client as a length-prefixed list of
 * var-ints followed by the capacity.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: the player's tattoo counts (one per TattooType, in declaration order) and capacity. */
public record TattooSyncS2CPayload(List<Integer> counts, int capacity) implements class_8710 {
    public static final class_8710.class_9154<TattooSyncS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("tattoo_sync"));

    /**
     * The list size goes first so the reader knows how many counts to read before the capacity.
     * For example, counts [2, 0, 1] with capacity 5 are sent as 3, 2, 0, 1, 5.
     */
    public static final class_9139<class_9129, TattooSyncS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.counts().size());
        for (int count : value.counts()) buf.method_10804(count);
        buf.method_10804(value.capacity());
    }, buf -> {
        int n = buf.method_10816();
        List<Integer> counts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) counts.add(buf.method_10816());
        return new TattooSyncS2CPayload(counts, buf.method_10816());
    });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
