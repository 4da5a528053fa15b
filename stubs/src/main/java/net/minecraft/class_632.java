// Stand-in for Minecraft's class_632 (the advancements the client knows of); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_632 {
    private final Map<class_2960, class_8779> entries = new HashMap<>();

    public void add(class_8779 entry) {
        entries.put(entry.comp_1919(), entry);
    }

    public class_8779 method_53815(class_2960 id) {
        return entries.get(id);
    }
}
