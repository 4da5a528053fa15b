// Stand-in for Minecraft's class_2985 (a player's advancement progress, with its owner); only what this project uses.
package net.minecraft;

import dev.architectury.event.events.common.PlayerEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks one player's progress on each advancement.
 */
public class class_2985 {
    private final Map<class_8779, class_167> progress = new HashMap<>();
    private class_3222 field_13391;

    public class_2985(class_3222 owner) {
        this.field_13391 = owner;
    }

    public class_167 method_12882(class_8779 advancement) {
        return progress.computeIfAbsent(advancement, key -> new class_167());
    }

    /**
     * The criterion name is ignored here, unlike Minecraft, which grants just that criterion.
     */
    public boolean method_12878(class_8779 advancement, String criterion) {
        boolean granted = method_12882(advancement).grant();
        if (granted) {
            PlayerEvent.PLAYER_ADVANCEMENT.invoker().award(field_13391, advancement);
        }
        return granted;
    }
}
