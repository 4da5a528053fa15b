package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.casting.ChargeSession;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellPower;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * One in-flight staff cast, valid from press to end: the caster, the charge
 * session with its live target, the spell's per-cast state and the requested
 * end. Effect frames carry the {@link CatastropheMark} state at send time.
 */
public final class StaffCast {

    private final class_3222 caster;
    private final class_3218 world;
    private final class_1799 staff;
    private final StaffSpell spell;
    private final ChargeSession session;             // the charge clock + live target
    private final double power;                      // shared with wands (SpellPower)
    private final long seed;
    @Nullable private Object state;                  // this spell's per-cast scratch
    @Nullable private StaffEndReason requestedEnd;

    public StaffCast(class_3222 caster, class_3218 world, class_1799 staff,
            StaffSpell spell, ChargeSession session) {
        this.caster = caster;
        this.world = world;
        this.staff = staff;
        this.spell = spell;
        this.session = session;
        // Staff spells read POWER in their manipulation, exactly like wands.
        RuneDefinition rune = spell.school().rune();
        // A school with no rune casts at power 1.0.
        this.power = rune == null ? 1.0
                : SpellPower.scale(caster, rune.manipulation());
        // One seed per cast, sent with every effect frame so clients can replay the same
        // randomness.
        this.seed = world.field_9229.method_43055();
    }

    public class_3222 caster() { return caster; }

    public class_3218 world() { return world; }

    public class_1799 staff() { return staff; }

    public StaffSpell spell() { return spell; }

    public double power() { return power; }

    public long seed() { return seed; }

    public long startTick() { return session.startTick(); }

    /** Ticks the cast has been held. */
    public int heldTicks() { return session.heldTicks(world.method_8510()); }

    /** Entity id the cast is currently aimed at, negative if none. */
    public int targetEntityId() { return session.targetEntityId(); }

    /** Position the cast is currently aimed at, or null. */
    @Nullable
    public class_243 aim() { return session.targetPosition(); }

    /**
     * The aimed entity if it is living, alive, not a spectator, not the
     * caster, within {@code range} of the caster's eyes and in line of sight;
     * otherwise null.
     */
    @Nullable
    public class_1309 target(double range) {
        int targetId = session.targetEntityId();
        // A negative id means nothing is aimed.
        if (targetId < 0) return null;
        class_1297 entity = world.method_8469(targetId);
        if (!(entity instanceof class_1309 living)) return null;
        if (!living.method_5805() || living.method_7325() || living == caster) return null;
        // Squared distances avoid a square root. Example: range 16 allows up to 256.
        if (living.method_5707(caster.method_33571()) > range * range) return null;
        return caster.method_6057(living) ? living : null;
    }

    /** The target within the configured casting range plus its validation
     *  tolerance. */
    @Nullable
    public class_1309 target() {
        MoManaConfig.Casting cfg
                = MoManaConfig.get().casting;
        // The tolerance lets a target that has just left the range stay valid.
        return target(cfg.targetRange + cfg.targetValidationTolerance);
    }

    /** The caster's view direction. */
    public class_243 look() {
        return caster.method_5828(1f);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T state() { return (T) state; }

    public void state(@Nullable Object state) { this.state = state; }

    /** Spell asks to end. Idempotent: first reason wins, the rest are ignored. */
    public void end(StaffEndReason reason) {
        // A later complete() cannot overwrite an earlier reason such as LOST_SIGHT.
        if (requestedEnd == null) requestedEnd = reason;
    }

    public void complete() { end(StaffEndReason.COMPLETED); }

    @Nullable
    public StaffEndReason requestedEnd() { return requestedEnd; }

    /** Broadcasts one effect frame of this cast. */
    public void fx(StaffFxS2CPayload.Phase phase, int[] targets,
            class_243 a, class_243 b, float magnitude) {
        // Start tick and seed stay the same on every frame of one cast; the catastrophe state is
        // read fresh for each frame.
        MoManaNetworking.broadcastStaffFx(caster,
                new StaffFxS2CPayload(
                        spell.id(), phase, caster.method_5628(), targets, a, b, magnitude,
                        startTick(), seed, CatastropheMark.active()));
    }

    /** Caster-centred frame with no targets. */
    public void fx(StaffFxS2CPayload.Phase phase, float magnitude) {
        class_243 eye = caster.method_33571();
        fx(phase, StaffFxS2CPayload.NO_TARGETS, eye, eye, magnitude);
    }
}
