// Stand-in for Minecraft's class_742 (a player as the client sees it, with its skin); only what this project uses.
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    private final class_8685 skin = new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"));

    protected class_742(class_638 world, String name, UUID uuid) {
        super(world, name, uuid);
    }

    public class_8685 method_52814() {
        return skin;
    }
}
