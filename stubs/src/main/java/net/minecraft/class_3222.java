// Stand-in for Minecraft's class_3222 (a player on the server); only what this project uses.
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1657 {
    private final class_2985 advancements = new class_2985();

    public class_3222(class_3218 world, String name, UUID uuid) {
        super(world, name, uuid);
    }

    public class_2985 method_14236() {
        return advancements;
    }
}
