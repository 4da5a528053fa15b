// Stand-in for Minecraft's class_3218 (a world on the server); only what this project uses.
package net.minecraft;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 states = new class_26();

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
        server.addWorld(this);
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public List<class_3222> method_18456() {
        return entitiesOf(class_3222.class);
    }

    public class_26 method_17983() {
        return states;
    }
}
