// Stand-in for Minecraft's class_2248 (a block kind: its id, states, fluid, block entity and tags); only what this project uses.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Unlike Minecraft, a block made from settings gets a null id and ignores those settings.
 */
public class class_2248 extends class_4970 {
    /**
     * Reading always fails and writing passes the input through, whereas Minecraft's block codec
     * carries block settings.
     */
    public static final MapCodec<class_2248> field_46280 = MapCodec.of(
            json -> DataResult.error(() -> "blocks are not read from data here"), (block, json) -> DataResult.success(json));

    private static final Map<String, class_2248> BY_ID = new HashMap<>();

    private final String id;
    private final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;
    final Set<class_6862<class_2248>> tags = new HashSet<>();
    boolean air;
    boolean replaceable;
    class_3610 fluid = class_3610.EMPTY;
    Function<class_2338, class_2586> blockEntity;

    public class_2248(String id) {
        this.id = id;
        if (id != null) {
            BY_ID.putIfAbsent(id, this);
        }
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.stateManager = new class_2689<>(new class_2680(this, builder.firstValues()));
        this.defaultState = stateManager.method_11664();
    }

    public class_2248(class_4970.class_2251 settings) {
        this((String) null);
    }

    protected MapCodec<? extends class_2248> method_53969() {
        return field_46280;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return stateManager;
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** A box in sixteenths of a block; shapes here are only empty or the full cube. */
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return minX < maxX && minY < maxY && minZ < maxZ ? class_265.FULL_CUBE : class_265.EMPTY;
    }

    class_2586 createBlockEntity(class_2338 pos) {
        return blockEntity == null ? null : blockEntity.apply(pos);
    }

    @Override
    public String toString() {
        return id != null ? id : getClass().getSimpleName();
    }

    private static final List<class_2680> STATE_IDS = new ArrayList<>();

    /** The number a block state is sent as over the network. */
    public static int method_9507(class_2680 state) {
        // State numbers follow the order of first request, not the fixed table Minecraft builds at
        // startup.
        int id = STATE_IDS.indexOf(state);
        if (id < 0) {
            STATE_IDS.add(state);
            id = STATE_IDS.size() - 1;
        }
        return id;
    }

    public static class_2680 method_9531(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : class_2246.field_10124.method_9564();
    }

    /** A block by the id it was made with, or null. */
    static class_2248 byId(String id) {
        return BY_ID.get(id);
    }
}
