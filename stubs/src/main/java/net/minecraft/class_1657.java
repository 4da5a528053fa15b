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

    /** The player's attributes: a living entity's, with an attack damage of 1. */
    public static class_5132.class_5133 method_26956() {
        return class_1309.method_26827().method_26868(class_5134.field_23721, 1.0);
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

    /** On the server, the worn and held stacks get their inventory tick (the main hand is the selected one). */
    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().field_9236) {
            int index = 0;
            for (class_1304 slot : class_1304.values()) {
                method_6118(slot).method_7917(method_37908(), this, index++, slot == class_1304.field_6173);
            }
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
    }

    public void method_7353(class_2561 text, boolean actionBar) {
        messages.add(new Message(text, actionBar));
    }

    public List<Message> drainMessages() {
        List<Message> drained = List.copyOf(messages);
        messages.clear();
        return drained;
    }

    private final class_1796 cooldowns = new class_1796(this);

    public class_1796 method_7357() {
        return cooldowns;
    }

    /** Hits the target with the player's attack damage. */
    public void method_7324(class_1297 target) {
        if (target.method_5732()) {
            target.method_5643(method_48923().method_48802(this), (float) method_45325(class_5134.field_23721));
        }
    }
}
