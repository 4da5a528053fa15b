// Stand-in for Minecraft's class_1838 (what an item is used on: world, player, hand, stack and the block face hit); only what this project uses.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1799 stack;
    private final class_3965 hit;

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.stack = stack;
        this.hit = hit;
    }

    public class_1937 method_8045() {
        return world;
    }

    public class_1799 method_8041() {
        return stack;
    }

    public class_2338 method_8037() {
        return hit.method_17777();
    }

    public class_2350 method_8038() {
        return hit.method_17780();
    }
}
