package dev.solbevan.mo_mana.runespell;

import dev.solbevan.mo_mana.casting.SpellContext;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_6025;

import org.jetbrains.annotations.Nullable;

/**
 * One placed rune spell: its kind, owner, center, lifetime and radius, an
 * optional {@link SpellContext}, and the host it may follow for a while after
 * placement.
 */
public final class RuneSpell {

    private final int id;
    private final RuneKind kind;
    private final class_2960 rune;
    private final UUID owner;
    private final long placedTick;
    private final int lifetimeTicks;
    private final int followTicks;
    private final double radius;

    /**
     * Not final: moveTo() shifts the center while the rune follows its host.
     */
    private class_243 center;
    /** The host's entity id while the rune follows it; -1 once detached. */
    private int hostId;
    /**
     * Null when the rune was placed without a spell context.
     */
    @Nullable final SpellContext context;

    /** Whether this rune was cast as practiced. */
    boolean practiced;

    /** Set once the lifecycle has ended, so no path settles it twice. */
    boolean ended;

    /** Creatures this rune has already launched. */
    final Set<UUID> launched = new HashSet<>();

    public RuneSpell(int id, RuneKind kind, class_2960 rune, UUID owner, class_243 center, int hostId,
                     long placedTick, int lifetimeTicks, int followTicks, double radius, @Nullable SpellContext context) {
        this.id = id;
        this.kind = kind;
        this.rune = rune;
        this.owner = owner;
        this.center = center;
        this.hostId = hostId;
        this.placedTick = placedTick;
        this.lifetimeTicks = lifetimeTicks;
        this.followTicks = followTicks;
        this.radius = radius;
        this.context = context;
    }

    public int id() {
        return id;
    }

    public RuneKind kind() {
        return kind;
    }

    /** The rune id this spell was placed with. */
    public class_2960 rune() {
        return rune;
    }

    public UUID owner() {
        return owner;
    }

    public class_243 center() {
        return center;
    }

    void moveTo(class_243 center) {
        this.center = center;
    }

    /** The host's entity id while the rune still follows it; -1 once detached. */
    public int hostId() {
        return hostId;
    }

    void detach() {
        hostId = -1;
    }

    public long placedTick() {
        return placedTick;
    }

    public int lifetimeTicks() {
        return lifetimeTicks;
    }

    /** Ticks the rune follows its host (0 = none). */
    public int followTicks() {
        return followTicks;
    }

    /** The tick at which the rune's lifetime ends. */
    public long endTick() {
        // For example placed at tick 1000 with a lifetime of 60 gives an end tick of 1060.
        return placedTick + lifetimeTicks;
    }

    public double radius() {
        return radius;
    }

    public int age(long now) {
        // Narrowed to int; a negative result means now is before the placement tick.
        return (int) (now - placedTick);
    }

    /** Whether the rune still follows its host: attached and younger than its
     *  follow ticks. A detached rune follows nothing. */
    public boolean following(long now) {
        // With 0 follow ticks this is false from the placement tick onward.
        return hostId >= 0 && now < placedTick + followTicks;
    }

    /** Whether the position lies within the rune: inside the horizontal radius
     *  around the center, and vertically within {@code −BELOW..+reach} of it. */
    public boolean contains(class_1297 body) {
        return contains(body.method_19538());
    }

    public boolean contains(class_243 feet) {
        double dy = feet.field_1351 - center.field_1351;
        // The band is asymmetric: BELOW reaches 0.5 below the center, reach() above it, with both
        // ends inclusive.
        if (dy < -RuneKind.BELOW || dy > kind.reach()) return false;
        double dx = feet.field_1352 - center.field_1352;
        double dz = feet.field_1350 - center.field_1350;
        // Squared distances avoid a square root; the edge of the radius counts as inside.
        return dx * dx + dz * dz <= radius * radius;
    }

    public boolean isOwnersSide(class_1297 body) {
        // The owner always counts as their own side.
        if (body.method_5667().equals(owner)) return true;
        // A tamed creature counts only when its owner UUID matches; an ownerless one does not.
        return body instanceof class_6025 tame
                && owner.equals(tame.method_6139());
    }
}
