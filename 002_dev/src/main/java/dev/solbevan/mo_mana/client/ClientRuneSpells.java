package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.RuneSpellS2CPayload;
import dev.solbevan.mo_mana.runespell.RuneKind;
import dev.solbevan.mo_mana.runespell.RuneSpell;
import dev.solbevan.mo_mana.runespell.RuneSpells;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Client mirror of the placed rune spells, kept in the same {@link RuneSpells} store, plus a purely
 * visual sink for living entities inside a vortex ({@link #sinkOf}).
 */
public final class ClientRuneSpells {

    private ClientRuneSpells() {}

    private static final Map<Integer, float[]> SINK = new HashMap<>();

    public static void accept(RuneSpellS2CPayload payload) {
        class_638 world = class_310.method_1551().field_1687;
        if (world == null) {
            return;
        }
        if (payload.placed()) {
            RuneSpells.add(world, payload.toRune());
        } else {
            RuneSpells.remove(world, payload.id());
        }
    }

    /** Once per client tick: drop expired spells and update the anchors of the rest. */
    public static void tick(class_638 world) {
        long now = world.method_8510();
        boolean vortex = false;
        for (RuneSpell rune : RuneSpells.snapshot(world)) {
            // A spell is kept for one tick past its end tick before it is removed.
            if (now > rune.endTick() + 1) {
                RuneSpells.remove(world, rune.id());
                continue;
            }
            RuneSpells.updateAnchor(world, rune);
            vortex |= rune.kind() == RuneKind.VORTEX;
        }
        tickSink(world, vortex);
    }

    /** Ease each entity's sink toward the configured vortex depth while inside a vortex, and back to zero
     *  once outside. Entries are dropped when fully risen. */
    private static void tickSink(class_638 world, boolean anyVortex) {
        // With no vortex and no entry still rising, there is nothing to ease.
        if (!anyVortex && SINK.isEmpty()) {
            return;
        }
        float depth = (float) MoManaConfig.get().runeStrokes.vortexSinkDepth;
        // Living entities inside any vortex, excluding the owner's side.
        Map<Integer, Boolean> inside = new HashMap<>();
        if (anyVortex) {
            for (RuneSpell rune : RuneSpells.snapshot(world)) {
                if (rune.kind() != RuneKind.VORTEX) {
                    continue;
                }
                class_243 c = rune.center();
                double r = rune.radius();
                // The box reaches one block below and three blocks above the centre, so bodies
                // standing on or jumping above the vortex are caught.
                class_238 box = new class_238(c.field_1352 - r, c.field_1351 - 1, c.field_1350 - r,
                        c.field_1352 + r, c.field_1351 + 3, c.field_1350 + r);
                for (class_1309 body
                        : world.method_8390(class_1309.class, box, b -> rune.contains(b) && !rune.isOwnersSide(b))) {
                    inside.put(body.method_5628(), true);
                }
            }
        }
        for (Integer id : inside.keySet()) {
            SINK.computeIfAbsent(id, k -> new float[2]);
        }
        Iterator<Map.Entry<Integer, float[]>> entries = SINK.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, float[]> entry = entries.next();
            float[] sink = entry.getValue();
            // Index 1 keeps last tick's depth, so sinkOf can interpolate between ticks.
            sink[1] = sink[0];
            if (inside.containsKey(entry.getKey())) {
                // Inside: sink to full depth over 30 ticks.
                sink[0] = Math.min(depth, sink[0] + depth / 30.0F);
            } else {
                // Outside: rise back over 8 ticks.
                sink[0] = Math.max(0, sink[0] - depth / 8.0F);
            }
            // An entry is removed only once both the current and previous values are zero, so the
            // final frame of the rise still interpolates to zero.
            if (sink[0] <= 0 && sink[1] <= 0) {
                entries.remove();
            }
        }
    }

    /** Current vortex sink for an entity, tick-interpolated; 0 when none. */
    public static float sinkOf(class_1309 body, float tickDelta) {
        if (SINK.isEmpty()) {
            return 0;
        }
        float[] sink = SINK.get(body.method_5628());
        return sink == null ? 0 : class_3532.method_16439(tickDelta, sink[1], sink[0]);
    }

    public static void clear(class_638 world) {
        // Sink entries are cleared even when there is no world; only the spell store needs one.
        SINK.clear();
        if (world != null) {
            RuneSpells.clear(world);
        }
    }
}
