// Stand-in for Minecraft's MinecraftServer (the game server: its worlds, players and advancements); only what this project uses.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

public class MinecraftServer {
    private final List<class_3218> worlds = new ArrayList<>();
    private final class_3324 players = new class_3324();
    private final class_2989 advancements = new class_2989();
    private final class_5455 registries = new class_5455();
    private int ticks;

    public void addWorld(class_3218 world) {
        worlds.add(world);
    }

    public class_3218 method_30002() {
        return worlds.get(0);
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_2989 method_3851() {
        return advancements;
    }

    public class_5455 method_30611() {
        return registries;
    }

    /**
     * Runs the task at once on the calling thread, where the game queues it when called off the
     * server thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public void method_3748(BooleanSupplier shouldKeepTicking) {
        ticks++;
        for (class_3218 world : worlds) {
            world.method_18765(shouldKeepTicking);
            dev.architectury.event.events.common.TickEvent.SERVER_LEVEL_POST.invoker().tick(world);
        }
        dev.architectury.event.events.common.TickEvent.SERVER_POST.invoker().tick(this);
    }

}
