// Stand-in for Minecraft's class_1865 (a recipe serializer: how a recipe type is read from data and sent over the network); only what this project uses.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public interface class_1865<T> {
    MapCodec<T> method_53736();

    class_9139<class_9129, T> method_56104();
}
