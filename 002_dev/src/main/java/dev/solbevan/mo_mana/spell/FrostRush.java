/*
 * Gives the caster a dash along the ground. cast traces a frost path along a flattened heading,
 * spawns its ground effect and cast sound, stores a Rush for the caster under its world and
 * applies the first push. tick must be called for each world on every tick to keep the push going.
 * It rewrites horizontal velocity toward the remaining path distance and drops a rush once it ends
 * or its caster fails the state checks. ACTIVE is the only shared state, and clear empties a
 * world's entry outright.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.ground.FrostPath;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.SpellSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2596;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Lays a frost path along the caster's horizontal heading and pushes the caster along it each
 * tick until the path's travel time runs out, the caster collides horizontally or mounts something.
 */
public final class FrostRush {

    private record Rush(class_1309 caster, class_243 heading, FrostPath.Path path, long startTick) {
    }

    /**
     * Weakly keyed by world, so a world that no caller clears does not stay reachable through this
     * map.
     */
    private static final Map<class_3218, List<Rush>> ACTIVE = new WeakHashMap<>();

    private FrostRush() {
    }

    /** Always reports the cast as handled; does nothing when ground effects are off or the caster is riding. */
    public static boolean cast(SpellContext context) {
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        if (!cfg.enabled || context.caster().method_5765()) return true;
        class_243 heading = new class_243(context.direction().field_1352, 0.0,
                context.direction().field_1350);
        // Looking straight up or down leaves almost no horizontal part, so the heading is rebuilt
        // from a rotation of the caster with zero pitch instead.
        if (heading.method_1027() < 1.0e-6) {
            heading = class_243.method_1030(0.0F, context.caster().method_36454());
        }
        heading = heading.method_1029();
        // With a projectileSpeed of 2.0 the push is 1.7 per tick; the 2.5 cap only applies once
        // projectileSpeed passes about 2.94.
        double speed = Math.min(2.5, SpellScaling.projectileSpeed(context.force()) * 0.85);
        double length = Math.min(cfg.maxRadius, SpellScaling.radius(context.area(), 2.4));
        FrostPath.Path path = FrostPath.trace(context.world(), context.caster().method_19538(), heading, length,
                1.0, speed, Math.min(cfg.maxCells, 768));
        GroundEffectSpawner.frostPath(context.world(), path, cfg.groundDurationTicks, context.caster());
        SpellSounds.cast(context.world(), context.caster().method_19538(),
                context.composition().manipulation(), context.composition().tier());
        if (path.length() < 0.5) return true;
        List<Rush> rushes = ACTIVE.computeIfAbsent(context.world(), world -> new ArrayList<>());
        // A caster has at most one rush per world; recasting replaces the old one and restarts its
        // clock.
        rushes.removeIf(rush -> rush.caster() == context.caster());
        Rush rush = new Rush(context.caster(), heading, path, context.world().method_8510());
        rushes.add(rush);
        // The first push is clamped to the path length, so a speed of 1.7 on a 1.0-long path
        // pushes 1.0.
        propel(rush, Math.min(path.speed(), path.length()));
        return true;
    }

    public static void tick(class_3218 world) {
        List<Rush> rushes = ACTIVE.get(world);
        if (rushes == null) return;
        rushes.removeIf(rush -> {
            class_1309 caster = rush.caster();
            if (caster.method_31481() || !caster.method_5805() || caster.method_7325()
                    || caster.method_37908() != world) {
                return true;
            }
            long elapsed = world.method_8510() - rush.startTick();
            // Distance left after the elapsed ticks at constant speed: a 12-long path at 1.5 per
            // tick leaves 6 after 4 ticks and 0 after 8, and the push below is clamped to that.
            double targetDistance = rush.path().length() - elapsed * rush.path().speed();
            boolean finished = elapsed >= rush.path().travelTicks();
            if (finished || caster.field_5976 || caster.method_5765()) {
                // Stop the horizontal push and drop the rush.
                propel(rush, 0.0);
                return true;
            }
            // Never push past the end of the path.
            propel(rush, Math.max(0.0, Math.min(rush.path().speed(), targetDistance)));
            return false;
        });
        if (rushes.isEmpty()) ACTIVE.remove(world);
    }

    /** Horizontal-only write; vertical velocity is kept. */
    private static void propel(Rush rush, double speed) {
        class_1309 caster = rush.caster();
        caster.method_18800(rush.heading().field_1352 * speed, caster.method_18798().field_1351,
                rush.heading().field_1350 * speed);
        caster.field_6037 = true;
        if (caster instanceof class_3222 player) {
            MoManaNetworking.sendVanilla(player, (class_2596) new class_2743(player));
        }
    }

    /**
     * Drops the world's rushes without a final zero push, so their casters keep the last velocity
     * written.
     */
    public static void clear(class_3218 world) {
        ACTIVE.remove(world);
    }
}
