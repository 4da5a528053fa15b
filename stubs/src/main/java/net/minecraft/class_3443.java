// Stand-in for Minecraft's class_3443 (a structure piece: a box that generates its blocks chunk by chunk, saved as NBT); only what this project uses.
package net.minecraft;

public abstract class class_3443 {
    private final class_3773 type;
    protected class_3341 field_15315;
    private class_2350 facing;

    /**
     * ChainLength is dropped here; Minecraft keeps it on the piece.
     */
    protected class_3443(class_3773 type, int chainLength, class_3341 box) {
        this.type = type;
        this.field_15315 = box;
    }

    protected class_3443(class_3773 type, class_2487 nbt) {
        // Reads only the box and orientation; Minecraft also reads the chain length.
        this(type, 0, box(nbt.method_10561("BB")));
        int facing = nbt.method_10550("O");
        this.facing = facing < 0 ? null : class_2350.method_10143(facing);
    }

    private static class_3341 box(int[] b) {
        return new class_3341(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    public void method_14926(class_2350 facing) {
        this.facing = facing;
    }

    public class_2350 method_14934() {
        return facing;
    }

    public class_3341 method_14935() {
        return field_15315;
    }

    protected abstract void method_14943(class_6625 context, class_2487 nbt);

    public abstract void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                                      class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot);
}
