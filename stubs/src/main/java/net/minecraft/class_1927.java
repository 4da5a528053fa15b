// Stand-in for Minecraft's class_1927 (an explosion: hurts and pushes what is near, may break blocks, remembers the players it pushed); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_1927 {
    private static final class_8110 EXPLOSION = new class_8110("explosion", Set.of(class_8103.field_42249));

    private final Map<class_1657, class_243> pushedPlayers = new HashMap<>();

    public static class_1282 method_55108(class_1937 world, class_1297 source) {
        return new class_1282(EXPLOSION, source, source);
    }

    public Map<class_1657, class_243> method_8351() {
        return pushedPlayers;
    }

    /** Within twice the power, everything but the source: damage and a push away from the centre, both falling off to nothing at the rim. */
    void explode(class_1937 world, class_1297 source, class_1282 damage, class_5362 behavior, class_243 center, float power,
                 boolean breakBlocks) {
        double reach = power * 2.0;
        class_238 box = new class_238(center.method_1023(reach, reach, reach), center.method_1031(reach, reach, reach));
        for (class_1297 entity : world.method_8333(source, box, e -> !e.method_7325())) {
            double distance = Math.sqrt(entity.method_5707(center)) / reach;
            if (distance > 1.0) {
                continue;
            }
            double impact = 1.0 - distance;
            if (behavior.damages()) {
                entity.method_5643(damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            }
            class_243 away = entity.method_19538().method_1020(center);
            if (away.method_1027() < 1.0E-8) {
                continue;
            }
            class_243 push = away.method_1029().method_1021(impact * behavior.knockback());
            entity.method_18799(entity.method_18798().method_1019(push));
            entity.field_6037 = true;
            if (entity instanceof class_1657 player) {
                pushedPlayers.put(player, push);
            }
        }
        if (breakBlocks && behavior.breaksBlocks()) {
            int r = (int) Math.ceil(power * 0.75);
            class_2338 middle = class_2338.method_49638(center);
            for (class_2338 pos : class_2338.method_10097(middle.method_10069(-r, -r, -r), middle.method_10069(r, r, r))) {
                if (pos.method_19770(center) <= power * power * 0.5625 && !world.method_8320(pos).method_26215()) {
                    world.method_8650(pos, false);
                }
            }
        }
    }
}
