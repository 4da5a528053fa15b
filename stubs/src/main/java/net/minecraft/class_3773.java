// Stand-in for Minecraft's class_3773 (a structure piece type: reads its pieces back from NBT); only what this project uses.
package net.minecraft;

public interface class_3773 {
    class_3443 load(class_6625 context, class_2487 nbt);
}
