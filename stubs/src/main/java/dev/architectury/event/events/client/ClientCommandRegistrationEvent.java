// Stand-in for Architectury's ClientCommandRegistrationEvent (client-only command registration and its source); only what this project uses.
package dev.architectury.event.events.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;

/**
 * Listeners register client-only commands on a dispatcher typed to the client source stack;
 * literal and argument start builders of that source type.
 */
public interface ClientCommandRegistrationEvent {
    Event<ClientCommandRegistrationEvent> EVENT = EventFactory.createLoop();

    void register(CommandDispatcher<ClientCommandSourceStack> dispatcher, class_7157 context);

    static LiteralArgumentBuilder<ClientCommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<ClientCommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    interface ClientCommandSourceStack {
        void arch$sendSuccess(Supplier<class_2561> message, boolean broadcastToAdmins);

        void arch$sendFailure(class_2561 message);

        class_746 arch$getPlayer();

        class_638 arch$getLevel();
    }
}
