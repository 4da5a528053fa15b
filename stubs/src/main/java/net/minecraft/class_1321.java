// Stand-in for Minecraft's class_1321 (a tameable animal: the uuid of its owner, if tamed); only what this project uses.
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1314 {
    private UUID owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    public UUID method_6139() {
        return owner;
    }

}
