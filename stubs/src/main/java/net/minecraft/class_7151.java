// Stand-in for Minecraft's class_7151 (a structure type: the codec its structures are read with); only what this project uses.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public interface class_7151<S extends class_3195> {
    MapCodec<S> codec();
}
