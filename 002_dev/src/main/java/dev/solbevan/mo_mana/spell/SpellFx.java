package dev.solbevan.mo_mana.spell;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.network.SpellFxS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Server side triggers for the spell world effects: each one is sent as a small payload to every
 * player watching the area around it.
 */
public final class SpellFx {
    /** How far a routine effect carries. */
    private static final double NEAR = 48;

    /** The grander interventions are seen from farther off. */
    private static final double FAR = 96;

    /**
     * The ordinal is sent as the kind's id, so reordering or inserting constants changes what
     * existing clients decode; append new kinds at the end.
     */
    public enum Kind {
        PULSE, NOVA, EXPLOSION, BLAST, BEAM, ARC, BURST, WISP, RAIN, SMOKE,
        RUPTURE, CRUMBLE, STALACTITE, STRIKE
    }

    private SpellFx() {}

    /**
     * @param family   the aspect behind the effect (picks its colour); {@code null} for
     *                 uncoloured effects.
     * @param size     the effect's primary magnitude: radius, spread, width.
     * @param strength a small kind-specific integer: tier, bolt branches, particle count.
     */
    public static void play(class_3218 world, Kind kind, @Nullable ManaManipulation family,
            class_243 at, class_243 to, double size, int strength) {
        // The random seed rides along so every watcher draws the same effect layout; the
        // catastrophe flag is read at send time, so effects played inside a catastrophe mark carry
        // it.
        SpellFxS2CPayload payload = new SpellFxS2CPayload(kind.ordinal(),
                family == null ? null : family.id().method_12832(), at, to, (float) size, strength,
                world.field_9229.method_43055(), CatastropheMark.active());
        // Kinds not listed here, including any newly added one, fall back to the shorter NEAR
        // range of 48 blocks.
        double range = switch (kind) {
            case NOVA, EXPLOSION, BLAST, BEAM, ARC, RAIN, RUPTURE, STALACTITE, STRIKE -> FAR;
            default -> NEAR;
        };
        // Watchers outside the range get nothing; there is no later resend.
        for (class_3222 player : Watchers.around(world, at, range)) {
            NetworkManager.sendToPlayer(player, payload);
        }
    }

    /** A point burst of the aspect's colour. */
    public static void pulse(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            double size) {
        play(world, Kind.PULSE, family, at, at, size, 0);
    }

    /** A casting nova of the given tier. */
    public static void nova(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            double radius, int tier) {
        play(world, Kind.NOVA, family, at, at, radius, tier);
    }

    /** The aftermath of an explosion. */
    public static void explosion(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            double radius, int tier) {
        play(world, Kind.EXPLOSION, family, at, at, radius, tier);
    }

    /** A mana blast burst. */
    public static void blast(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            double radius, int tier) {
        play(world, Kind.BLAST, family, at, at, radius, tier);
    }

    /** A ray from one point to another. */
    public static void beam(class_3218 world, @Nullable ManaManipulation family, class_243 from,
            class_243 to, double width) {
        play(world, Kind.BEAM, family, from, to, width, 0);
    }

    /** A forked lightning bolt. */
    public static void arc(class_3218 world, @Nullable ManaManipulation family, class_243 from,
            class_243 to, int branches) {
        // An arc has no width argument of its own, so the fixed 0.1 stands in the size slot while
        // strength carries the branch count.
        play(world, Kind.ARC, family, from, to, 0.1, branches);
    }

    /** A scatter of crossing jets. */
    public static void burst(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            double spread, int count) {
        play(world, Kind.BURST, family, at, at, spread, count);
    }

    /** Drifting wisps. */
    public static void wisp(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            double spread, int count) {
        play(world, Kind.WISP, family, at, at, spread, count);
    }

    /** A volley of short jets raining down on the target area. */
    public static void rain(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            double radius, int count) {
        play(world, Kind.RAIN, family, at, at, radius, count);
    }

    /** A volume of rising smoke. */
    public static void smoke(class_3218 world, class_243 at, double spread, int count) {
        play(world, Kind.SMOKE, null, at, at, spread, count);
    }

    /** The ground tearing open in a ring around a center. */
    public static void rupture(class_3218 world, @Nullable ManaManipulation family, class_243 center,
            int ring, int tier) {
        // The ring index is carried as the size and widened to a float, so it is exact only while
        // it fits a float.
        play(world, Kind.RUPTURE, family, center, center, ring, tier);
    }

    /** One stalactite block falling from {@code spike} onto {@code floor}. */
    public static void stalactite(class_3218 world, @Nullable ManaManipulation family, class_243 spike,
            class_243 floor, int formTicks, int tier) {
        // Here size is the form time in ticks rather than a distance.
        play(world, Kind.STALACTITE, family, spike, floor, formTicks, tier);
    }

    /** A lightning bolt at the struck point. */
    public static void strike(class_3218 world, @Nullable ManaManipulation family, class_243 at,
            int tier) {
        // A strike always goes out at size 1; only the tier varies.
        play(world, Kind.STRIKE, family, at, at, 1, tier);
    }

    /** A cracked block crumbling, shown with the block's own state. */
    public static void crumble(class_3218 world, class_2338 pos, class_2680 state) {
        // The block position is turned into its centre point, so the effect starts mid-block.
        class_243 at = class_243.method_24953(pos);
        // The strength slot carries the block state's raw id, which the client must turn back into
        // the same state.
        play(world, Kind.CRUMBLE, null, at, at, 0.5, class_2248.method_9507(state));
    }
}
