// Stand-in for Minecraft's class_1355 (a mob's goal selector: runs goals by priority and by the controls they claim); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1355 {
    private static final class Prioritized {
        final int priority;
        final class_1352 goal;
        boolean running;

        Prioritized(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }

        boolean replaceableBy(Prioritized other) {
            return goal.method_6267() && other.priority < priority;
        }
    }

    private final List<Prioritized> goals = new ArrayList<>();
    private final Map<class_1352.class_4134, Prioritized> byControl = new EnumMap<>(class_1352.class_4134.class);

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Prioritized(priority, goal));
        // Goals are kept sorted by priority; Minecraft keeps them in insertion order, so here a
        // lower number gets the first claim in each pass.
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void method_6275() {
        for (Prioritized p : goals) {
            if (p.running && !p.goal.method_6266()) {
                stop(p);
            }
        }
        byControl.values().removeIf(p -> !p.running);
        for (Prioritized p : goals) {
            if (p.running || !p.goal.method_6271().stream().allMatch(c -> !byControl.containsKey(c) || byControl.get(c).replaceableBy(p))
                    || !p.goal.method_6264()) {
                continue;
            }
            for (class_1352.class_4134 control : p.goal.method_6271()) {
                Prioritized holder = byControl.get(control);
                if (holder != null) {
                    stop(holder);
                }
                byControl.put(control, p);
            }
            p.running = true;
            p.goal.method_6269();
        }
        method_19048(true);
    }

    public void method_19048(boolean everyGoal) {
        for (Prioritized p : goals) {
            if (p.running && (everyGoal || p.goal.method_38846())) {
                p.goal.method_6268();
            }
        }
    }

    private void stop(Prioritized p) {
        if (p.running) {
            p.running = false;
            p.goal.method_6270();
            byControl.values().removeIf(holder -> holder == p);
        }
    }
}
