// Stand-in for Minecraft's class_746 (the local player on the client); only what this project uses.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    public final class_634 field_3944 = new class_634();

    public class_746(class_638 world, String name, UUID uuid) {
        super(world, name, uuid);
    }
}
