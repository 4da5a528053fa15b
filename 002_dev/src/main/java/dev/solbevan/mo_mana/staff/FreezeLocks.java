package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

/**
 * Slow and freeze state for living entities.
 *
 * <ol>
 *   <li><b>Slowing</b>: a movement and flying speed modifier.</li>
 *   <li><b>Frozen solid</b>: -1.0 multiplied-total locks on movement, flying
 *       speed and jump strength; the entity is held still every server tick
 *       for the frozen duration, then all locks are lifted at once.</li>
 * </ol>
 */
public final class FreezeLocks {

    /**
     * Slow and lock use separate modifier ids, so clearing the slow never removes a freeze lock
     * and the reverse.
     */
    private static final class_2960 SLOW_ID = MoMana.id("freeze_slow");
    private static final class_2960 LOCK_ID = MoMana.id("frozen_solid");
    /** Frozen-ticks level kept (plus a small margin) while locked, and the cap
     *  applied on thaw. */
    public static final int FROZEN_SOLID_TICKS = 140;

    /**
     * A -1.0 multiplied-total modifier scales the attribute to zero, whatever other modifiers add.
     */
    private static final class_1322 LOCK = new class_1322(LOCK_ID, -1.0, class_1322.class_1323.field_6331);

    /** Frozen entities and their remaining frozen ticks. */
    private static final Map<class_1309, Integer> FROZEN
            = new WeakHashMap<>();

    private FreezeLocks() {}

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> tick());
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            // Copied first because unlock runs over entities while the map is about to be cleared.
            for (class_1309 e : new ArrayList<>(FROZEN.keySet())) unlock(e);
            FROZEN.clear();
        });
    }

    public static boolean isFrozen(class_1297 entity) {
        return entity instanceof class_1309 le && FROZEN.containsKey(le);
    }

    public static void slow(class_1309 target, double amount) {
        // The amount is clamped to [0, 1] and negated; a zero amount removes the slow instead of
        // adding a zero modifier.
        double value = -Math.max(0, Math.min(1, amount));
        for (class_6880<class_1320> attr : movement()) {
            class_1324 instance = target.method_5996(attr);
            if (instance == null) continue;
            class_1322 existing = instance.method_6199(SLOW_ID);
            // Skipped when unchanged so the modifier is not removed and re-added every channel
            // tick.
            if (existing != null && existing.comp_2449() == value) continue;
            instance.method_6200(SLOW_ID);
            if (value < 0) instance.method_26835(new class_1322(SLOW_ID, value, class_1322.class_1323.field_6331));
        }
    }

    public static void clearSlow(class_1309 target) {
        for (class_6880<class_1320> attr : movement()) {
            class_1324 instance = target.method_5996(attr);
            if (instance != null) instance.method_6200(SLOW_ID);
        }
    }

    /** Locks movement and keeps the entity frozen for at least {@code ticks}. */
    public static void freeze(class_1309 target, int ticks) {
        // A zero or negative duration freezes nothing and leaves any slow in place.
        if (ticks <= 0) return;
        // The slow is dropped because the lock already zeroes the same attributes.
        clearSlow(target);
        for (class_6880<class_1320> attr : locked()) {
            class_1324 instance = target.method_5996(attr);
            if (instance != null && instance.method_6199(LOCK_ID) == null) instance.method_26835(LOCK);
        }
        // Freezing again never shortens an existing freeze: the longer remaining time wins.
        FROZEN.merge(target, ticks, Math::max);
        hold(target);
    }

    private static void tick() {
        if (FROZEN.isEmpty()) return;
        Iterator<Map.Entry<class_1309, Integer>> it = FROZEN.entrySet().iterator();
        List<class_1309> thawed = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<class_1309, Integer> e = it.next();
            class_1309 target = e.getKey();
            // A freeze of N ticks holds for N - 1 further server ticks after the hold applied by
            // freeze.
            int left = e.getValue() - 1;
            if (!target.method_31481() && target.method_5805() && left > 0) {
                e.setValue(left);
                hold(target);
            } else {
                // Thawed: the locks are lifted once iteration is done.
                it.remove();
                // Unlocking is deferred until the loop ends so the map is changed only through the
                // iterator.
                thawed.add(target);
            }
        }
        thawed.forEach(FreezeLocks::unlock);
    }

    private static void hold(class_1309 target) {
        // Keep the frost overlay full while frozen.
        target.method_32317(Math.max(target.method_32312(), FROZEN_SOLID_TICKS + 2));
        // Horizontal motion is stopped; a falling target still falls.
        target.method_18800(0, Math.min(0, target.method_18798().field_1351), 0);
        target.field_6037 = true;
        target.method_6100(false);
        target.field_6250 = 0; target.field_6212 = 0; target.field_6227 = 0;
        if (target.method_6115()) target.method_6075();   // interrupt item use
        if (target instanceof class_1308 mob) mob.method_5942().method_6340();
    }

    /**
     * Removing an absent modifier id is harmless, so this can run on entities only partly locked.
     */
    private static void unlock(class_1309 target) {
        for (class_6880<class_1320> attr : locked()) {
            class_1324 instance = target.method_5996(attr);
            if (instance != null) instance.method_6200(LOCK_ID);
        }
        if (!target.method_31481()) {
            // Cap the frost so it thaws naturally from here.
            target.method_32317(Math.min(target.method_32312(), FROZEN_SOLID_TICKS));
        }
    }

    private static List<class_6880<class_1320>> movement() {
        return List.of(class_5134.field_23719, class_5134.field_23720);
    }

    private static List<class_6880<class_1320>> locked() {
        // Jump strength is locked only while frozen; the slow leaves jumping alone.
        return List.of(class_5134.field_23719, class_5134.field_23720, class_5134.field_23728);
    }
}
