// Stand-in for Minecraft's class_2246 (the game's blocks; ids known here are named, others keep their field name); only what this project uses.
package net.minecraft;

import java.util.function.Function;

/**
 * Holds each block as a constant built from a bare class_2248, with a few flags set through the
 * private chained helpers. Unlike Minecraft, nothing here goes into the game's block registry, and
 * the blocks get no hardness, sound or other settings.
 */
public final class class_2246 {
    public static final class_2248 field_9975 = make(new class_2248("minecraft:spruce_planks")).block;
    public static final class_2248 field_9980 = make(new class_2248("minecraft:crafting_table")).block;
    public static final class_2248 field_9983 = make(new class_2248("minecraft:ladder")).block;
    public static final class_2248 field_9989 = make(new class_2248("minecraft:mossy_cobblestone")).block;
    public static final class_2248 field_10006 = make(new class_2248("minecraft:prismarine_bricks")).block;
    public static final class_2248 field_10010 = make(new class_2248("minecraft:dark_oak_log")).block;
    public static final class_2248 field_10020 = make(new class_2354("field_10020")).block;
    public static final class_2248 field_10034 = make(new class_2248("minecraft:chest")).entity(class_2621::new).block;
    /**
     * The tag is fixed in code here, whereas Minecraft fills block tags from data packs when they
     * load, so there membership can change without code changes.
     */
    public static final class_2248 field_10036 = make(new class_2248("minecraft:fire")).replaceable().tag(class_3481.field_21952).block;
    public static final class_2248 field_10037 = make(new class_2248("minecraft:spruce_log")).block;
    public static final class_2248 field_10056 = make(new class_2248("minecraft:stone_bricks")).block;
    public static final class_2248 field_10065 = make(new class_2248("minecraft:mossy_stone_bricks")).block;
    /**
     * A block whose id is unknown here is named by its field, so toString and the id lookup in
     * class_2248 give that name instead of a namespaced game id.
     */
    public static final class_2248 field_10071 = make(new class_2248("field_10071")).block;
    public static final class_2248 field_10075 = make(new class_2248("minecraft:dark_oak_planks")).block;
    public static final class_2248 field_10092 = make(new class_2248("minecraft:magma_block")).block;
    public static final class_2248 field_10114 = make(new class_2248("minecraft:soul_sand")).block;
    public static final class_2248 field_10115 = make(new class_2248("minecraft:andesite")).block;
    public static final class_2248 field_10124 = make(new class_2248("minecraft:air")).air().replaceable().block;
    public static final class_2248 field_10131 = make(new class_2248("field_10131")).block;
    public static final class_2248 field_10135 = make(new class_2248("minecraft:prismarine")).block;
    public static final class_2248 field_10147 = make(new class_2248("minecraft:carved_pumpkin")).block;
    /**
     * Lava and water are plain blocks carrying a fluid here, whereas in Minecraft they are fluid
     * blocks whose state also holds a level.
     */
    public static final class_2248 field_10164 = make(new class_2248("minecraft:lava")).fluid(class_3610.LAVA).replaceable().block;
    public static final class_2248 field_10166 = make(new class_2248("minecraft:bone_block")).block;
    public static final class_2248 field_10174 = make(new class_2248("minecraft:sea_lantern")).block;
    public static final class_2248 field_10194 = make(new class_2248("minecraft:dirt_path")).block;
    public static final class_2248 field_10200 = make(new class_2248("minecraft:dispenser")).block;
    public static final class_2248 field_10212 = make(new class_2248("minecraft:iron_ore")).block;
    public static final class_2248 field_10219 = make(new class_2248("minecraft:grass_block")).block;
    public static final class_2248 field_10252 = make(new class_2544("minecraft:stone_brick_wall")).block;
    public static final class_2248 field_10253 = make(new class_2248("minecraft:coarse_dirt")).block;
    public static final class_2248 field_10255 = make(new class_2248("minecraft:gravel")).block;
    public static final class_2248 field_10264 = make(new class_2248("field_10264")).block;
    public static final class_2248 field_10266 = make(new class_2248("minecraft:nether_bricks")).block;
    public static final class_2248 field_10279 = make(new class_2248("field_10279")).entity(class_2573::new).block;
    public static final class_2248 field_10291 = make(new class_2248("minecraft:spruce_fence_gate")).block;
    public static final class_2248 field_10297 = make(new class_2248("minecraft:dark_prismarine")).block;
    public static final class_2248 field_10340 = make(new class_2248("minecraft:stone")).block;
    public static final class_2248 field_10343 = make(new class_2248("minecraft:cobweb")).block;
    public static final class_2248 field_10351 = make(new class_2248("field_10351")).block;
    public static final class_2248 field_10359 = make(new class_2248("minecraft:hay_block")).block;
    public static final class_2248 field_10364 = make(new class_2354("minecraft:nether_brick_fence")).block;
    public static final class_2248 field_10382 = make(new class_2248("minecraft:water")).fluid(class_3610.WATER).replaceable().block;
    public static final class_2248 field_10406 = make(new class_2248("field_10406")).entity(class_2573::new).block;
    public static final class_2248 field_10416 = make(new class_2248("minecraft:cracked_stone_bricks")).block;
    public static final class_2248 field_10436 = make(new class_2248("field_10436")).block;
    public static final class_2248 field_10445 = make(new class_2248("minecraft:cobblestone")).block;
    public static final class_2248 field_10455 = make(new class_2248("field_10455")).block;
    public static final class_2248 field_10460 = make(new class_2248("minecraft:clay")).block;
    public static final class_2248 field_10473 = make(new class_2248("field_10473")).block;
    public static final class_2248 field_10476 = make(new class_2248("minecraft:sea_pickle")).block;
    public static final class_2248 field_10481 = make(new class_2248("minecraft:skeleton_skull")).block;
    public static final class_2248 field_10487 = make(new class_2248("field_10487")).block;
    public static final class_2248 field_10508 = make(new class_2248("minecraft:diorite")).block;
    public static final class_2248 field_10515 = make(new class_2248("minecraft:netherrack")).block;
    public static final class_2248 field_10540 = make(new class_2248("minecraft:obsidian")).block;
    public static final class_2248 field_10552 = make(new class_2248("minecraft:chiseled_stone_bricks")).block;
    public static final class_2248 field_10566 = make(new class_2248("minecraft:dirt")).block;
    public static final class_2248 field_10569 = make(new class_2248("field_10569")).block;
    public static final class_2248 field_10571 = make(new class_2248("minecraft:gold_ore")).block;
    public static final class_2248 field_10576 = make(new class_2389("minecraft:iron_bars")).block;
    public static final class_2248 field_16328 = make(new class_2248("minecraft:barrel")).entity(class_2621::new).block;
    public static final class_2248 field_16333 = make(new class_2248("field_16333")).block;
    public static final class_2248 field_16334 = make(new class_2248("field_16334")).block;
    public static final class_2248 field_16541 = make(new class_2248("minecraft:lantern")).block;
    public static final class_2248 field_17350 = make(new class_2248("minecraft:campfire")).block;
    public static final class_2248 field_22090 = make(new class_2248("minecraft:soul_soil")).block;
    public static final class_2248 field_22091 = make(new class_2248("minecraft:basalt")).block;
    public static final class_2248 field_22110 = make(new class_2248("minecraft:soul_lantern")).block;
    public static final class_2248 field_22122 = make(new class_2248("minecraft:shroomlight")).block;
    public static final class_2248 field_22423 = make(new class_2248("field_22423")).block;
    public static final class_2248 field_23151 = make(new class_2248("minecraft:polished_basalt")).block;
    public static final class_2248 field_23867 = make(new class_2248("field_23867")).block;
    public static final class_2248 field_23869 = make(new class_2248("field_23869")).block;
    public static final class_2248 field_23873 = make(new class_2248("field_23873")).block;
    public static final class_2248 field_23874 = make(new class_2248("field_23874")).block;
    public static final class_2248 field_23876 = make(new class_2248("field_23876")).block;
    public static final class_2248 field_23879 = make(new class_2248("field_23879")).block;
    public static final class_2248 field_23880 = make(new class_2248("field_23880")).block;
    public static final class_2248 field_23985 = make(new class_2248("minecraft:chain")).block;
    public static final class_2248 field_27097 = make(new class_2248("minecraft:water_cauldron")).block;
    public static final class_2248 field_27114 = make(new class_2248("field_27114")).block;
    public static final class_2248 field_27120 = make(new class_2248("field_27120")).block;
    public static final class_2248 field_27124 = make(new class_2248("field_27124")).block;
    public static final class_2248 field_27134 = make(new class_2248("field_27134")).block;
    public static final class_2248 field_27165 = make(new class_2248("field_27165")).block;
    public static final class_2248 field_27171 = make(new class_2248("field_27171")).block;
    public static final class_2248 field_28048 = make(new class_2248("minecraft:pointed_dripstone")).block;
    public static final class_2248 field_28049 = make(new class_2248("minecraft:dripstone_block")).block;
    public static final class_2248 field_28685 = make(new class_2248("field_28685")).block;
    public static final class_2248 field_28888 = make(new class_2248("minecraft:deepslate")).block;
    public static final class_2248 field_28892 = make(new class_2248("field_28892")).block;
    public static final class_2248 field_28896 = make(new class_2248("field_28896")).block;
    public static final class_2248 field_28897 = make(new class_2248("field_28897")).block;
    public static final class_2248 field_28900 = make(new class_2248("field_28900")).block;
    public static final class_2248 field_28901 = make(new class_2248("field_28901")).block;
    public static final class_2248 field_28904 = make(new class_2248("field_28904")).block;
    public static final class_2248 field_29031 = make(new class_2248("field_29031")).block;
    public static final class_2248 field_29032 = make(new class_2248("field_29032")).block;
    public static final class_2248 field_29222 = make(new class_2248("field_29222")).block;
    public static final class_2248 field_29223 = make(new class_2248("field_29223")).block;
    public static final class_2248 field_33408 = make(new class_2248("field_33408")).block;
    public static final class_2248 field_37556 = make(new class_2248("field_37556")).block;
    public static final class_2248 field_37557 = make(new class_2248("field_37557")).block;
    public static final class_2248 field_47030 = make(new class_2248("field_47030")).block;
    public static final class_2248 field_47035 = make(new class_2248("field_47035")).block;
    public static final class_2248 field_47037 = make(new class_2248("field_47037")).block;
    public static final class_2248 field_47039 = make(new class_2248("field_47039")).block;
    public static final class_2248 field_47057 = make(new class_2248("field_47057")).block;
    public static final class_2248 field_47072 = make(new class_2248("field_47072")).block;
    public static final class_2248 field_47336 = make(new class_2248("minecraft:trial_spawner")).entity(class_2586::new).block;

    private final class_2248 block;

    private class_2246(class_2248 block) {
        this.block = block;
    }

    private static class_2246 make(class_2248 block) {
        return new class_2246(block);
    }

    private class_2246 air() {
        block.air = true;
        return this;
    }

    private class_2246 replaceable() {
        block.replaceable = true;
        return this;
    }

    private class_2246 fluid(class_3610 fluid) {
        block.fluid = fluid;
        return this;
    }

    /**
     * A per-block factory stands in for block entity creation, whereas in Minecraft the block's
     * own class creates its block entity.
     */
    private class_2246 entity(Function<class_2338, class_2586> factory) {
        block.blockEntity = factory;
        return this;
    }

    private class_2246 tag(class_6862<class_2248> tag) {
        block.tags.add(tag);
        return this;
    }
}
