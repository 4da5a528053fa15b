package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.staff.StaffSpell;

import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/** A live charge: what kind is charging and since when, with its aim, release
 *  state and pulse count. The aim can be updated ({@link #aim}) until the charge
 *  is released. */
public final class ChargeSession {
    /**
     * Sentinel entity id meaning no entity is targeted.
     */
    public static final int NO_TARGET = -1;

    /** The kind of charge: a held cast, a staff rune, or a staff spell. */
    public enum Kind { HELD, STAFF, STAFF_SPELL }

    private final Kind kind;
    private final long startTick;
    @Nullable
    private final RuneDefinition staffRune;
    /** The staff spell this charge fires, if any. */
    @Nullable
    private final StaffSpell spell;
    private boolean released;
    /**
     * No target exists until aim or release supplies one.
     */
    private int targetEntityId = NO_TARGET;
    @Nullable
    private class_243 targetPosition;
    /** Number of pulses so far. */
    private int pulses;
    /** Game time of the last pulse; starts unreachable so the first pulse is
     *  never blocked. */
    private long lastPulseTick = Long.MIN_VALUE;

    public ChargeSession(Kind kind, long startTick, @Nullable RuneDefinition staffRune) {
        this(kind, startTick, staffRune, null);
    }

    public ChargeSession(Kind kind, long startTick, @Nullable RuneDefinition staffRune,
            @Nullable StaffSpell spell) {
        this.kind = kind;
        this.startTick = startTick;
        this.staffRune = staffRune;
        this.spell = spell;
    }

    public Kind kind() {
        return kind;
    }

    public long startTick() {
        return startTick;
    }

    @Nullable
    public RuneDefinition staffRune() {
        return staffRune;
    }

    /** The staff spell this charge fires; null when none was given. */
    @Nullable
    public StaffSpell spell() {
        return spell;
    }

    /** Whole ticks held so far, clamped to [0, Integer.MAX_VALUE]. */
    public int heldTicks(long now) {
        // Clamping keeps a now earlier than startTick at 0 and very long holds from overflowing
        // the int.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, now - startTick));
    }

    public boolean isReleased() {
        return released;
    }

    public int targetEntityId() {
        return targetEntityId;
    }

    @Nullable
    public class_243 targetPosition() {
        return targetPosition;
    }

    /** Releases the charge and commits its aim. Later calls are ignored, so the
     *  committed aim is never overwritten. */
    public void release(int targetEntityId, @Nullable class_243 targetPosition) {
        // The first release wins; the aim it commits cannot be changed afterwards.
        if (released) return;
        released = true;
        this.targetEntityId = targetEntityId;
        this.targetPosition = targetPosition;
    }

    /** Re-aims a charge that is still held; ignored after {@link #release}. */
    public void aim(int targetEntityId, @Nullable class_243 targetPosition) {
        if (released) return;
        this.targetEntityId = targetEntityId;
        this.targetPosition = targetPosition;
    }

    /** Due immediately for the first pulse, then every {@code pulseTicks} of the
     *  hold until release. Never due twice in the tick a pulse was marked
     *  ({@link #markPulse}). */
    public boolean pulseDue(long now, int pulseTicks) {
        // Guards against a second pulse inside the tick already marked.
        if (now == lastPulseTick) return false;
        // The first pulse is due even if the charge was released before pulsing.
        if (pulses == 0) return true;
        if (released) return false;
        // Example: with pulseTicks 10, pulses fall at held ticks 10, 20, 30; values below 1 are
        // treated as 1 so the modulo never divides by zero.
        return heldTicks(now) % Math.max(1, pulseTicks) == 0;
    }

    /** Record the pulse at {@code now} and return its 0-based index. */
    public int markPulse(long now) {
        lastPulseTick = now;
        // Returns the count before the increment, so the first pulse gets index 0.
        return pulses++;
    }

    public int pulses() {
        return pulses;
    }

    /** True once the hold reaches a full charge (clamped to at least one tick). */
    public boolean isReady(long now, int chargeTicks) {
        // Measured without clamping; a chargeTicks of 0 or less still needs one tick.
        return now - startTick >= Math.max(1, chargeTicks);
    }

    /** Released on a full charge. */
    public boolean shouldFire(long now, int chargeTicks) {
        // Firing needs both a release and a full charge; releasing early never fires.
        return released && isReady(now, chargeTicks);
    }
}
