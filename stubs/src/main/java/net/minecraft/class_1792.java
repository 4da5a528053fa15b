// Stand-in for Minecraft's class_1792 (an item kind: its default components and what using or holding it does); only what this project uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1792 implements class_1935 {
    private final Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.components = Map.copyOf(settings.components);
    }

    /** The components every new stack of this item starts with. */
    Map<class_9331<?>, Object> defaultComponents() {
        return components;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** Right-click in the air: by default nothing happens and the stack stays. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** Each tick while the stack is in an entity's inventory. */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    /** This stack clicked with another on the cursor in an inventory slot; true when handled. */
    public boolean method_31566(class_1799 stack, class_1799 otherStack, class_1735 slot, class_5536 clickType,
            class_1657 player, class_5630 cursorStackReference) {
        return false;
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /** The item's own attribute modifiers, used when a stack carries none. */
    public class_9285 method_7844() {
        return class_9285.field_49326;
    }

    /** Ticks a use lasts (0: used at once). */
    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    /** When a use held for its whole time ends; returns the stack left in the hand. */
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        return stack;
    }

    public class_2561 method_7848() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return class_2561.method_43471(id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832());
    }

    /** What a tooltip may look up; nothing here. */
    public interface class_9635 {
    }

    public static class class_1793 {
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793() {
            components.put(class_9334.MAX_STACK_SIZE, 64);
            components.put(class_9334.RARITY, class_1814.field_8906);
        }

        public class_1793 method_7889(int maxCount) {
            components.put(class_9334.MAX_STACK_SIZE, maxCount);
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            components.put(class_9334.RARITY, rarity);
            return this;
        }

        /** Damageable: a stack of one (its wear is not kept here). */
        public class_1793 method_7895(int maxDamage) {
            components.put(class_9334.MAX_STACK_SIZE, 1);
            return this;
        }
    }
}
