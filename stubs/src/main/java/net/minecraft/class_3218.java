// Stand-in for Minecraft's class_3218 (a world on the server); only what this project uses.
package net.minecraft;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5281 {
    private final MinecraftServer server;
    private final class_26 states;

    /** A server world whose saved data lives in files under {@code dataDirectory}. */
    public class_3218(MinecraftServer server, Path dataDirectory) {
        super(false);
        this.server = server;
        this.states = new class_26(dataDirectory, server.method_30611());
        server.addWorld(this);
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public List<class_3222> method_18456() {
        return entitiesOf(class_3222.class);
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> filter) {
        return entitiesOf(class_3222.class).stream().filter(filter).toList();
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : method_18112()) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public int method_14199(class_2394 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }

    /** Every player in this world follows every entity in it: both sides learn of it when either arrives. */
    @Override
    public boolean method_8649(class_1297 entity) {
        super.method_8649(entity);
        for (class_1297 other : method_18112()) {
            if (other != entity && entity instanceof class_3222 player) {
                other.method_5837(player);
            } else if (other != entity && other instanceof class_3222 player) {
                entity.method_5837(player);
            }
        }
        return true;
    }

    /** A respawned player takes the old one's place, under its id; every entity learns of it. */
    public void method_18215(class_3222 player) {
        addWithId(player);
        for (class_1297 other : method_18112()) {
            if (other != player) {
                other.method_5837(player);
            }
        }
    }

    @Override
    protected void onRemoved(class_1297 entity) {
        for (class_3222 player : method_18456()) {
            entity.method_5742(player);
        }
    }

    public class_26 method_17983() {
        return states;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public class_1266 method_8404(class_2338 pos) {
        return new class_1266();
    }

    @Override
    public void method_30771(class_1297 entity) {
        method_8649(entity);
    }

    @Override
    public class_5455 method_30349() {
        return server.method_30611();
    }

    /** Every entity in the world. */
    public Iterable<class_1297> method_27909() {
        return method_18112();
    }
}
