// Stand-in for Minecraft's class_9334 (the game's data component types); only what this project uses.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = class_9331.<class_9279>method_57873().method_57880();
    public static final class_9331<class_9285> field_49636 = class_9331.<class_9285>method_57873().method_57880();
    public static final class_9331<class_9282> field_49644 = class_9331.<class_9282>method_57873().method_57880();
    /** Components the item settings fill in; the project never names them. */
    static final class_9331<Integer> MAX_STACK_SIZE = class_9331.<Integer>method_57873().method_57880();
    static final class_9331<class_1814> RARITY = class_9331.<class_1814>method_57873().method_57880();

    private class_9334() {
    }
}
