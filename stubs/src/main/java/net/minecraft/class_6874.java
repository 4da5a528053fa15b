// Stand-in for Minecraft's class_6874 (a structure placement: which chunks of a world start a structure of its set); only what this project uses.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public abstract class class_6874 {
    public static final Codec<class_6874> CODEC = Codec.STRING
            .validate(id -> class_7923.field_41145.method_10223(class_2960.method_60654(id)) != null ? DataResult.success(id)
                    : DataResult.error(() -> "Unknown placement type " + id))
            .dispatch("type", p -> class_7923.field_41145.method_10221(p.getType()).toString(),
                    id -> class_7923.field_41145.method_10223(class_2960.method_60654(id)).codec());

    public abstract boolean isStartChunk(long worldSeed, int chunkX, int chunkZ);

    public abstract class_6875<?> getType();
}
