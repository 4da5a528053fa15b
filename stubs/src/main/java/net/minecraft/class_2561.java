// Stand-in for Minecraft's class_2561 (a chat text); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public interface class_2561 {
    /** The translations shown for translatable text: the host adds each mod's lang file; the game's own few keys are here. */
    Map<String, String> LANGUAGE = new HashMap<>(Map.ofEntries(Map.entry("gui.done", "Done"), Map.entry("gui.cancel", "Cancel"),
            Map.entry("narrator.select", "Selected: %s"), Map.entry("death.attack.generic", "%1$s died"),
            Map.entry("death.attack.mob", "%1$s was slain by %2$s"), Map.entry("death.attack.player", "%1$s was slain by %2$s"),
            Map.entry("death.attack.arrow", "%1$s was shot by %2$s"), Map.entry("death.attack.thrown", "%1$s was pummeled by %2$s"),
            Map.entry("death.attack.magic", "%1$s was killed by magic"), Map.entry("death.attack.fall", "%1$s hit the ground too hard"),
            Map.entry("death.attack.onFire", "%1$s burned to death")));

    String getString();

    /** A styled, appendable copy of this text. */
    class_5250 method_27661();

    static class_5250 method_43470(String text) {
        return new class_5250(text, null, null);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, null);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, null, args);
    }

    static class_5250 method_48321(String key, String fallback) {
        return new class_5250(null, key, fallback);
    }
}
