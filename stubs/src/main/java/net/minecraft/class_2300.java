// Stand-in for Minecraft's class_2300 (a parsed entity selector: @a, @s, @p or a player's name); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2300 {
    private final String selector;

    public class_2300(String selector) {
        this.selector = selector;
    }

    /** The online players the selector names, as seen from the source. */
    public List<class_3222> method_9813(class_2168 source) {
        List<class_3222> online = source.method_9211().method_3760().method_14571();
        List<class_3222> found = new ArrayList<>();
        switch (selector) {
            case "@a" -> found.addAll(online);
            case "@s" -> {
                if (source.method_9228() instanceof class_3222 self) {
                    found.add(self);
                }
            }
            case "@p" -> online.stream().min((a, b) -> Double.compare(a.method_19538().method_1025(source.method_9222()),
                    b.method_19538().method_1025(source.method_9222()))).ifPresent(found::add);
            default -> online.stream().filter(p -> p.method_5477().getString().equals(selector)).forEach(found::add);
        }
        return found;
    }
}
