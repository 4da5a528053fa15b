// Stand-in for Minecraft's class_6875 (a structure placement type: the codec its placements are read with); only what this project uses.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public interface class_6875<SP extends class_6874> {
    MapCodec<SP> codec();
}
