// Stand-in for Minecraft's class_3213 (a boss bar on the server and the players who see it); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class class_3213 extends class_1259 {
    private static final List<class_3213> SHOWN = new ArrayList<>();
    private final List<class_3222> players = new ArrayList<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    public void method_14088(class_3222 player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        if (!SHOWN.contains(this)) {
            SHOWN.add(this);
        }
    }

    public void method_14089(class_3222 player) {
        players.remove(player);
        if (players.isEmpty()) {
            SHOWN.remove(this);
        }
    }

    public void method_14094() {
        players.clear();
        SHOWN.remove(this);
    }

    /** The boss bars the player currently sees, for the host's screen. */
    public static List<class_3213> shownTo(class_3222 player) {
        return SHOWN.stream().filter(bar -> bar.players.contains(player)).toList();
    }

}
