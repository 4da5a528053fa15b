// Stand-in for Minecraft's class_1796 (a player's item cooldowns, counted in world time); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Long> until = new HashMap<>();
    private final class_1657 player;

    public class_1796(class_1657 player) {
        this.player = player;
    }

    public boolean method_7904(class_1792 item) {
        Long end = until.get(item);
        return end != null && end > player.method_37908().method_8510();
    }

    public void method_7906(class_1792 item, int ticks) {
        until.put(item, player.method_37908().method_8510() + ticks);
    }
}
