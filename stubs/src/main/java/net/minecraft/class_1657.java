// Stand-in for Minecraft's class_1657 (a player); only what this project uses. Messages it is sent are kept for the host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1657 extends class_1309 {
    public record Message(class_2561 text, boolean actionBar) {}

    private final String name;
    private final List<Message> messages = new ArrayList<>();

    public class_1657(class_1937 world, String name, UUID uuid) {
        super(class_1299.field_6097, world);
        this.name = name;
        method_5826(uuid);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** A player is moved by its own input (the host), not by the server's mob physics; knockback only sets its velocity. */
    @Override
    protected void method_6007() {
    }

    public boolean method_7337() {
        return false; // players here play in survival mode
    }

    public void method_7353(class_2561 text, boolean actionBar) {
        messages.add(new Message(text, actionBar));
    }

    public List<Message> drainMessages() {
        List<Message> drained = List.copyOf(messages);
        messages.clear();
        return drained;
    }
}
