// Stand-in for Minecraft's class_1675 (projectile helpers: which entity a ray meets first); only what this project uses.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /** The nearest entity in {@code box} passing the filter whose box the ray from {@code from} to {@code to} meets. */
    public static class_3966 method_18075(class_1297 shooter, class_243 from, class_243 to, class_238 box,
                                          Predicate<class_1297> filter, double maxDistanceSq) {
        return nearest(shooter, from, to, box, filter, maxDistanceSq, 0.0);
    }

    /** As {@link #method_18075}, with each entity's box widened by {@code margin} on every side. */
    private static class_3966 nearest(class_1297 shooter, class_243 from, class_243 to, class_238 box,
                                      Predicate<class_1297> filter, double maxDistanceSq, double margin) {
        class_3966 best = null;
        double bestSq = maxDistanceSq;
        for (class_1297 entity : shooter.method_37908().method_8333(shooter, box, filter)) {
            Optional<class_243> hit = entity.method_5829().method_1014(margin).method_992(from, to);
            if (hit.isPresent() && from.method_1025(hit.get()) < bestSq) {
                bestSq = from.method_1025(hit.get());
                best = new class_3966(entity, hit.get());
            }
        }
        return best;
    }

    /** What the entity's path by its velocity this tick meets first: a block, or an entity passing the filter before it
     *  (an entity's box counts widened by 0.3 on every side, as for the game's projectiles). */
    public static class_239 method_49997(class_1297 entity, Predicate<class_1297> filter) {
        class_243 from = entity.method_19538(), velocity = entity.method_18798(), to = from.method_1019(velocity);
        class_239 hit = entity.method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, entity));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            to = hit.method_17784();
        }
        class_3966 entityHit = nearest(entity, from, to, entity.method_5829().method_18804(velocity).method_1014(1.0),
                filter, Double.MAX_VALUE, 0.3);
        return entityHit != null ? entityHit : hit;
    }
}
