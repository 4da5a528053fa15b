// Stand-in for Minecraft's class_3828 (a structure processor type: the codec its processors are read with); only what this project uses.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public interface class_3828<P extends class_3491> {
    MapCodec<P> codec();
}
