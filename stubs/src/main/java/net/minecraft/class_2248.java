// Stand-in for Minecraft's class_2248 (a block kind: its id, fluid, block entity and tags); only what this project uses.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class class_2248 {
    private final String id;
    private final class_2680 defaultState;
    final Set<class_6862<class_2248>> tags = new HashSet<>();
    boolean air;
    boolean replaceable;
    class_3610 fluid = class_3610.EMPTY;
    Function<class_2338, class_2586> blockEntity;

    public class_2248(String id) {
        this.id = id;
        this.defaultState = new class_2680(this, java.util.Map.of());
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    class_2586 createBlockEntity(class_2338 pos) {
        return blockEntity == null ? null : blockEntity.apply(pos);
    }

    @Override
    public String toString() {
        return id;
    }
}
