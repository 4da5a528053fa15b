// Stand-in for Minecraft's class_4051 (which entities count as targets: range, visibility); only what this project uses.
package net.minecraft;

import java.util.function.Predicate;

public final class class_4051 {
    private double range = -1.0;
    private boolean seeThrough;
    private Predicate<class_1309> predicate = target -> true;

    private class_4051() {
    }

    /** A predicate for things that are not attacked (no attackability checks). */
    public static class_4051 method_36626() {
        return new class_4051();
    }

    public class_4051 method_18418(double range) {
        this.range = range;
        return this;
    }

    /** Line of sight is not required. */
    public class_4051 method_36627() {
        this.seeThrough = true;
        return this;
    }

    /** Only targets that the predicate accepts count. */
    public class_4051 method_18420(Predicate<class_1309> predicate) {
        this.predicate = predicate;
        return this;
    }

    public boolean method_18419(class_1309 observer, class_1309 target) {
        if (target == observer || !target.method_5805() || target.method_7325() || !predicate.test(target)) {
            return false;
        }
        if (observer != null && range > 0 && observer.method_5858(target) > range * range) {
            return false;
        }
        return observer == null || seeThrough || observer.method_6057(target);
    }
}
