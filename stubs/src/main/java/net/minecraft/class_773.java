// Stand-in for Minecraft's class_773 (the block models of each block state); only what this project uses.
package net.minecraft;

public class class_773 {
    /** The particle sprite of the state's model: the block atlas sprite named after the block ("block/<path>"); the atlas's missing sprite for a block without an id. */
    public class_1058 method_3339(class_2680 state) {
        class_2960 block = class_7923.field_41175.method_10221(state.method_26204());
        class_1059 atlas = (class_1059) class_310.method_1551().method_1531().method_4619(class_1059.field_5275);
        return atlas.method_4608(block == null ? class_2960.method_60656("missingno")
                : class_2960.method_60655(block.method_12836(), "block/" + block.method_12832()));
    }
}
