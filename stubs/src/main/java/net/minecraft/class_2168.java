// Stand-in for Minecraft's class_2168 (the source a server command runs as: world, position, permission, entity); only what this project uses.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final class_3218 world;
    private final class_243 position;
    private final int permissionLevel;
    private final class_1297 entity;

    public class_2168(class_3218 world, class_243 position, int permissionLevel, class_1297 entity) {
        this.world = world;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public class_3218 method_9225() {
        return world;
    }

    public MinecraftServer method_9211() {
        return world.method_8503();
    }

    public class_243 method_9222() {
        return position;
    }

    /** Feedback goes to the source's player, if it is one, as a chat line. */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        if (entity instanceof class_1657 player) {
            player.method_7353(message.get(), false);
        }
    }

    /** Errors go to the source's player, if it is one, as a chat line. */
    public void method_9213(class_2561 message) {
        if (entity instanceof class_1657 player) {
            player.method_7353(message, false);
        }
    }

    public class_1297 method_9228() {
        return entity;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }
}
