// Stand-in for Minecraft's class_2989 (the server's loaded advancements); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2989 {
    private final Map<class_2960, class_8779> entries = new HashMap<>();

    public void add(class_8779 entry) {
        entries.put(entry.comp_1919(), entry);
    }

    public class_8779 method_12896(class_2960 id) {
        return entries.get(id);
    }
}
