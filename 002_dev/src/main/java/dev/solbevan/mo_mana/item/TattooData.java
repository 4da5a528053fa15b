package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

/**
 * The tattoos one player bears: a count per type, each taking one place of the player's capacity
 * ({@code tattoos.capacityBase} plus what rune knowledge earns, see TattooCapacity). Changes mark it
 * dirty; {@link #applyIfDirty()} then rewrites the attribute modifiers and syncs the player.
 */
public final class TattooData {
    private static final double EPSILON = 1.0e-9;

    private final class_1657 player;
    private final int[] counts = new int[TattooType.values().length];
    private boolean hidden;
    private boolean dirty = true;
    /** The capacity last received from the server; only the client reads it. */
    private int syncedCapacity;

    public TattooData(class_1657 player) {
        this.player = player;
    }

    public int count(TattooType type) {
        return counts[type.ordinal()];
    }

    /** What the type's tattoos add together, never above its maximum. */
    public double total(TattooType type) {
        return Math.min(type.maximum(), count(type) * type.perUse());
    }

    public int used() {
        int used = 0;
        for (int count : counts) {
            used += count;
        }
        return used;
    }

    public int capacity() {
        if (player instanceof class_3222 server) {
            return Math.max(0, MoManaConfig.get().tattoos.capacityBase) + TattooCapacity.earnedBy(server);
        }
        return syncedCapacity;
    }

    /** Room left on the skin and on the type's track. */
    public boolean canTake(TattooType type) {
        return used() < capacity() && type.perUse() > 0.0
                && (count(type) + 1) * type.perUse() <= type.maximum() + EPSILON;
    }

    /** Adds one tattoo of the type when it fits. */
    public boolean add(TattooType type) {
        if (!canTake(type)) {
            return false;
        }
        counts[type.ordinal()]++;
        dirty = true;
        return true;
    }

    public boolean remove(TattooType type) {
        if (counts[type.ordinal()] <= 0) {
            return false;
        }
        counts[type.ordinal()]--;
        dirty = true;
        return true;
    }

    public void clear() {
        java.util.Arrays.fill(counts, 0);
        dirty = true;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        dirty = true;
    }

    /** Whether others see the tattoos glow: some are borne and they are not hidden. */
    public boolean glowVisible() {
        return used() > 0 && !hidden;
    }

    public List<Integer> countsInOrder() {
        List<Integer> list = new ArrayList<>(counts.length);
        for (int count : counts) {
            list.add(count);
        }
        return list;
    }

    public void markDirty() {
        dirty = true;
    }

    /** On the server: when anything changed, rewrites the modifiers and sends the counts, capacity and glow. */
    public void applyIfDirty() {
        if (!dirty || !(player instanceof class_3222 server)) {
            return;
        }
        dirty = false;
        for (TattooType type : TattooType.values()) {
            class_6880<class_1320> attribute = type.attribute();
            class_1324 instance = attribute == null ? null : player.method_5996(attribute);
            if (instance == null) {
                continue;
            }
            instance.method_6200(modifierId(type));
            if (count(type) > 0) {
                instance.method_26837(new class_1322(modifierId(type), total(type), type.operation()));
            }
        }
        if (server.method_5682() != null) {
            MoManaNetworking.syncTattoos(server);
            MoManaNetworking.broadcastTattooGlow(server);
        }
    }

    /** On the client: the counts and capacity the server sent. */
    public void acceptSync(List<Integer> synced, int capacity) {
        for (int i = 0; i < counts.length; i++) {
            counts[i] = i < synced.size() ? synced.get(i) : 0;
        }
        this.syncedCapacity = capacity;
    }

    public void copyFrom(TattooData other) {
        System.arraycopy(other.counts, 0, counts, 0, counts.length);
        hidden = other.hidden;
        dirty = true;
    }

    public void writeNbt(class_2487 root) {
        class_2487 tag = new class_2487();
        for (TattooType type : TattooType.values()) {
            if (count(type) > 0) {
                tag.method_10569(type.path(), count(type));
            }
        }
        tag.method_10556("Hidden", hidden);
        root.method_10566("MoManaTattoos", tag);
    }

    public void readNbt(class_2487 root) {
        if (!root.method_10545("MoManaTattoos")) {
            return;
        }
        class_2487 tag = root.method_10562("MoManaTattoos");
        for (TattooType type : TattooType.values()) {
            counts[type.ordinal()] = Math.max(0, tag.method_10550(type.path()));
        }
        hidden = tag.method_10577("Hidden");
        dirty = true;
    }

    private static net.minecraft.class_2960 modifierId(TattooType type) {
        return MoMana.id("tattoo." + type.path());
    }
}
