package dev.solbevan.mo_mana.casting;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaBridge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.StaffItem;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.CastAreaS2CPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.spell.AreaPreview;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellResolver;
import dev.solbevan.mo_mana.staff.ChannelCost;
import dev.solbevan.mo_mana.staff.ChargeProfile;
import dev.solbevan.mo_mana.staff.StaffCast;
import dev.solbevan.mo_mana.staff.StaffEndReason;
import dev.solbevan.mo_mana.staff.StaffSpell;
import dev.solbevan.mo_mana.staff.StaffSpells;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side registry of every player currently charging, plus the charging slow
 * and the per-tick advance that turns a held press into a timed release.
 *
 * <p>Firing is gated: a {@link ChargeSession.Kind#HELD held} spell fires only once
 * its charge gauge fills ({@link ChargeSession#shouldFire}). While charging, a
 * move-speed penalty slows the caster, applied as a transient modifier under a
 * fixed id so it is always safe to re-set or remove.
 */
public final class ChargeSessions {

    private record Active(ChargeSession session, class_3218 world, @Nullable StaffCast cast) {}

    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    private static final class_2960 SLOW_ID = MoMana.id("charging_slow");

    private ChargeSessions() {}

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(ChargeSessions::tick);
        PlayerEvent.PLAYER_QUIT.register(ChargeSessions::end);
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            // Ends every online player's session before clearing, so staff spells still get onEnd,
            // cooldown and FX. The clear() then drops any entries left for players who are no
            // longer listed.
            for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) end(player);
            ACTIVE.clear();
        });
    }

    public static boolean isCharging(class_1657 player) { return ACTIVE.containsKey(player.method_5667()); }

    /** The active channel, or {@code null} when the player isn't charging. */
    public static @Nullable ChargeSession sessionOf(class_1657 player) {
        Active active = ACTIVE.get(player.method_5667());
        return active == null ? null : active.session();
    }

    /**
     * {@code true} while the player is charging a staff spell with the
     * {@link ChargeProfile#CHANNEL} profile.
     */
    public static boolean isChanneling(class_1657 player) {
        Active active = ACTIVE.get(player.method_5667());
        return active != null && active.session().spell() != null
                && active.session().spell().profile() == ChargeProfile.CHANNEL;
    }

    /** How many ticks of <em>press</em> a spell needs before its fire gate opens. */
    private static int chargeTicks() {
        // The value is clamped to at least 1 so that a config value of 0 or below still needs one
        // tick of press.
        return Math.max(1, MoManaConfig.get().casting.chargeTicks);
    }

    /** Handles an inbound charge packet: begin on the key-down, aim while held, release on the key-up. */
    public static void handle(class_3222 player, ChargeC2SPayload payload) {
        switch (payload.action()) {
            case BEGIN -> press(player);
            case RELEASE -> release(player, payload.targetEntityId(), payload.targetPosition());
            case AIM -> aim(player, payload.targetEntityId(), payload.targetPosition());
        }
    }

    /**
     * Live-updates a charging spell's aim with the player's crosshair; a no-op when
     * the player isn't charging. See {@link ChargeSession#aim}.
     */
    public static void aim(class_3222 player, int targetEntityId, @Nullable class_243 targetPosition) {
        Active active = ACTIVE.get(player.method_5667());
        if (active != null) active.session().aim(targetEntityId, targetPosition);
    }

    /**
     * The single "press fire" entry point: charges a prepared spell if there is one,
     * otherwise the held staff's spell or rune, otherwise falls back to a held charge.
     */
    public static boolean press(class_3222 player) {
        if (ServerCastingManager.preparedSpell(player) != null) {
            return begin(player, ChargeSession.Kind.HELD, null);
        }
        if (player.method_6047().method_7909() instanceof StaffItem staff && staff.castRune() != null) {
            // A staff that is still on cooldown cannot start a charge. The cooldown is set in
            // finish().
            if (player.method_7357().method_7904(staff)) return false;
            // A staff school with a spell charges that spell; a staff without one
            // keeps the plain charged-rune flow.
            StaffSpell spell = StaffSpells.forSchool(staff.school()).orElse(null);
            if (spell != null) {
                return begin(player, ChargeSession.Kind.STAFF_SPELL, staff.castRune(), spell);
            }
            return begin(player, ChargeSession.Kind.STAFF, staff.castRune());
        }
        return begin(player, ChargeSession.Kind.HELD, null);
    }

    public static boolean begin(class_3222 player, ChargeSession.Kind kind, @Nullable RuneDefinition staffRune) {
        return begin(player, kind, staffRune, null);
    }

    /**
     * As {@link #begin(class_3222, ChargeSession.Kind, RuneDefinition)} but for a
     * {@link ChargeSession.Kind#STAFF_SPELL staff spell}: a {@link StaffCast} context
     * is created up-front and handed to the spell's {@code onPress}.
     */
    public static boolean begin(class_3222 player, ChargeSession.Kind kind, @Nullable RuneDefinition staffRune,
                                @Nullable StaffSpell spell) {
        // Only one session per player is allowed. A second press while charging is refused
        // silently so the running session is kept.
        if (!player.method_5805() || player.method_7325() || isCharging(player)) return false;
        // Composing locks the caster out of starting any charge.
        if (ServerCastingManager.isComposing(player)) {
            refuse(player, "message.mo_mana.casting_locked");
            return false;
        }
        // A held charge needs a prepared spell to release. This is checked again every tick in
        // stillValid.
        if (kind == ChargeSession.Kind.HELD && ServerCastingManager.preparedSpell(player) == null) {
            refuse(player, "message.mo_mana.nothing_prepared");
            return false;
        }
        if (kind == ChargeSession.Kind.STAFF && staffRune == null) return false;
        // Outside creative, a bound staff rune can't drive a staff spell.
        if (kind == ChargeSession.Kind.STAFF_SPELL) {
            if (spell == null || staffRune == null) return false;
            if (!player.method_7337() && RuneKnowledgeManager.of(player).isBound(staffRune)) {
                refuse(player, "message.mo_mana.rune_bound");
                return false;
            }
        }

        class_3218 world = (class_3218) player.method_37908();
        // The start tick is the world's game time. The fire gate and heldTicks both count from
        // this tick, so a world change is treated as invalidating (see stillValid).
        ChargeSession session = new ChargeSession(kind, world.method_8510(), staffRune, spell);
        StaffCast cast = spell == null ? null
                : new StaffCast(player, world, player.method_6047(), spell, session);
        // The session is registered before onPress runs, so isCharging and sessionOf already see
        // it from inside the spell's press hook.
        ACTIVE.put(player.method_5667(), new Active(session, world, cast));
        applySlow(player);
        ServerCastingManager.syncPose(player);

        // Only a held charge has a prepared spell whose area can be previewed. Staff charges send
        // no area.
        if (kind == ChargeSession.Kind.HELD) sendArea(player, session);
        // Every profile but a wind-up shows the start FX.
        if (cast != null) {
            if (spell.profile() != ChargeProfile.WIND_UP) {
                cast.fx(StaffFxS2CPayload.Phase.START, 0.0F);
            }
            spell.onPress(cast);
        }
        return true;
    }

    /** Sends the spell's effect-area to its own caster, so the client can draw the preview. */
    private static void sendArea(class_3222 player, ChargeSession session) {
        PreparedSpell prepared = ServerCastingManager.preparedSpell(player);
        AreaPreview.Area area = prepared == null ? null : AreaPreview.of(player, prepared);
        if (area != null) {
            NetworkManager.sendToPlayer(player, new CastAreaS2CPayload(
                    area.shape(), (float) area.radius(), session.startTick(), chargeTicks()));
        }
    }

    public static void release(class_3222 player, int targetEntityId, @Nullable class_243 targetPosition) {
        Active active = ACTIVE.get(player.method_5667());
        if (active == null) return;
        active.session().release(targetEntityId, targetPosition);
        // A release can fire at once if the gauge is already full. Otherwise the tick loop fires
        // the charge once the gauge fills.
        if (fireDue(active, player.method_37908().method_8510())) fire(player, active);
    }

    /**
     * Whether the session is due to fire this tick. A {@link ChargeProfile#CHANNEL}
     * never "fires" — it pulses from the tick loop and ends on release, never on a
     * separate fire-gate — so it is always reported not-due; every other profile
     * defers to the charge gauge ({@link ChargeSession#shouldFire}).
     */
    private static boolean fireDue(Active active, long now) {
        StaffSpell spell = active.session().spell();
        // A channel never reaches fire(). Its end comes from release, from mana, or from its max
        // hold.
        if (spell != null && spell.profile() == ChargeProfile.CHANNEL) return false;
        return active.session().shouldFire(now, chargeTicks());
    }

    private static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        // Iterates over a copy of the player list, and looks each player up in ACTIVE, because
        // fire() and end() remove entries from ACTIVE during the loop.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            Active active = ACTIVE.get(player.method_5667());
            if (active == null) continue;
            if (!stillValid(player, active)) { end(player, StaffEndReason.INVALIDATED); continue; }
            // A staff spell drives itself off its profile; a held/staff charge
            // fires once its charge gauge fills.
            if (active.cast() != null) {
                tickSpell(player, active, active.cast());
            } else if (fireDue(active, player.method_37908().method_8510())) {
                fire(player, active);
            }
        }
        // Drops sessions whose player is no longer in the server's player list, so a quit that
        // skipped PLAYER_QUIT doesn't leave a stale entry. The slow is not removed here, since no
        // player object is left to hold it.
        ACTIVE.keySet().removeIf(id -> server.method_3760().method_14602(id) == null);
    }

    /**
     * Drives one charging staff spell each tick by its {@link ChargeProfile}:
     * feed a growing charge, pulse a channel, or fire once the gauge fills —
     * then, whatever ended it ({@link StaffCast#requestedEnd}), finish the session
     * via {@link #end(class_1657, StaffEndReason)}.
     */
    private static void tickSpell(class_3222 player, Active active, StaffCast cast) {
        ChargeSession session = active.session();
        StaffSpell spell = cast.spell();
        long now = player.method_37908().method_8510();
        switch (spell.profile()) {
            case WIND_UP -> {
                if (cast.requestedEnd() == null && fireDue(active, now)) {
                    fire(player, active);
                    return; // fire() finished the session
                }
            }
            case GROWING -> {
                // Feed the charge only while still held and within the max charge.
                if (!session.isReleased() && session.heldTicks(now) <= spell.maxChargeTicks()) {
                    spell.onChargeTick(cast);
                }
                if (cast.requestedEnd() == null && fireDue(active, now)) {
                    fire(player, active);
                    return; // fire() finished the session
                }
            }
            case CHANNEL -> {
                // A release before the first pulse doesn't end the channel, so every channel pays
                // for and runs at least one pulse. It ends on the tick after release once pulses()
                // > 0.
                if (session.isReleased() && session.pulses() > 0) {
                    end(player, StaffEndReason.RELEASED); // the held press has gone up
                    return;
                }
                spell.onChargeTick(cast);
                ChannelCost cost = spell.channelCost();
                if (cast.requestedEnd() == null && cost != null
                        && session.pulseDue(now, cost.pulseTicks())) {
                    // Payment comes before markPulse, so a refused pulse is never counted and
                    // onPulse never runs unpaid.
                    Payment payment = pay(player, cast, cost.manaPerPulse());
                    if (!payment.paid()) {
                        end(player, StaffEndReason.OUT_OF_MANA);
                        return;
                    }
                    int pulse = session.markPulse(now);
                    // The pulse effect runs inside the catastrophe bracket so it is marked when
                    // the overdraft roll strikes. The roll itself is applied afterwards in
                    // settle().
                    CatastropheMark.during(payment.strikes(), () -> spell.onPulse(cast, pulse));
                    payment.settle(player);
                }
                int max = spell.maxChargeTicks();
                // A max of 0 or below means the channel has no hold limit and runs until released,
                // until mana runs out, or until the spell ends itself.
                if (cast.requestedEnd() == null && max > 0 && session.heldTicks(now) >= max) {
                    cast.end(StaffEndReason.COMPLETED); // channel self-limits at its max hold
                }
            }
        }
        // One teardown covers every way a spell asks to end, whether through onChargeTick, onPulse
        // or the max-hold cap. The early returns above skip this because fire() or end() already
        // cleaned up.
        if (cast.requestedEnd() != null) end(player, cast.requestedEnd());
    }

    /**
     * Whether the charge is still selecting what it started with: a held charge must
     * still have something prepared, a staff charge must still hold a staff with the
     * rune it began with, and a staff spell must still hold a staff whose school maps
     * to the same spell. A dead, removed or spectating player, or one who changed
     * world, always invalidates.
     */
    private static boolean stillValid(class_3222 player, Active active) {
        if (!player.method_5805() || player.method_31481() || player.method_7325()) return false;
        // Compares the world by identity against the one the session started in, so any dimension
        // change or respawn into another world ends the charge.
        if (player.method_37908() != active.world()) return false;
        ChargeSession session = active.session();
        return switch (session.kind()) {
            case HELD -> ServerCastingManager.preparedSpell(player) != null;
            case STAFF -> {
                class_1799 held = player.method_6047();
                yield held.method_7909() instanceof StaffItem staff
                        && session.staffRune() != null && session.staffRune().equals(staff.castRune());
            }
            case STAFF_SPELL -> player.method_6047().method_7909() instanceof StaffItem staff
                    && session.spell() != null
                    && StaffSpells.forSchool(staff.school()).orElse(null) == session.spell();
        };
    }

    private static void fire(class_3222 player, Active active) {
        ChargeSession session = active.session();
        // A staff spell resolves through its own path.
        if (active.cast() != null) { fireSpell(player, active.cast()); return; }
        // The session goes out of ACTIVE before the spell resolves, so any press or isCharging
        // check made while firing sees the player as idle, and a second fire in the same tick
        // finds nothing to fire.
        end(player);                                   // drops the session before firing
        switch (session.kind()) {
            case HELD -> ServerCastingManager.releaseSpell(player, session.targetPosition(),
                    session.targetEntityId());
            case STAFF -> {
                // A staff cast fires its rune as a projectile.
                RuneDefinition rune = session.staffRune();
                if (rune != null) {
                    ServerCastingManager.quickCast(player, rune, SpellForms.PROJECTILE,
                            CastMode.FIXED_FORM.flatCost(), StrokeCasting.TIER, session.targetEntityId());
                }
            }
            case STAFF_SPELL -> { } // handled by the early return above
        }
    }

    /**
     * Fires a staff spell: pays the flat fixed-form cost, runs the spell's release and
     * broadcasts it, then finishes the session; a refused payment ends the session
     * with {@link StaffEndReason#OUT_OF_MANA}.
     */
    private static void fireSpell(class_3222 player, StaffCast cast) {
        // Like fire(), leave() runs before payment and the spell's release. A null result means
        // another path already tore the session down, and firing is skipped so the cost is never
        // paid twice.
        Active active = leave(player);
        if (active == null) return;
        Payment payment = pay(player, cast, CastMode.FIXED_FORM.flatCost());
        if (!payment.paid()) {
            refuse(player, "message.mo_mana.staff_no_mana");
            finish(player, active, StaffEndReason.OUT_OF_MANA);
            return;
        }
        CatastropheMark.during(payment.strikes(), () -> {
            cast.spell().onRelease(cast);
            MoManaNetworking.broadcastRelease(player, ReleaseKind.of(SpellForms.PROJECTILE),
                    active.session().staffRune(), StrokeCasting.TIER);
        });
        payment.settle(player);
        finish(player, active, StaffEndReason.RELEASED);
    }

    /**
     * Spends a channel/release cost against the pool. Returns a {@link Payment}:
     * {@code paid=false} when the cost is refused (a deferring mana compat that blocks
     * casting in debt can't afford it, or the pool can't commit it); {@code paid=true}
     * otherwise — and when the pool crossed zero, carrying a {@link CatastropheManager}
     * roll and debt context for the caller to realise inside the effect bracket
     * ({@link Payment#settle}).
     */
    private static Payment pay(class_3222 player, StaffCast cast, double amount) {
        ManaData data = ManaManager.of(player);
        // Infinite mana and a zero or negative cost are both paid without spending and never roll.
        if (data.isInfiniteMana() || amount <= 0.0) return Payment.CLEAR;
        if (ManaCompat.deferred() && MoManaConfig.get().compat.blockCastingInDebt
                && !RpgManaBridge.canAfford(player, amount)) return Payment.REFUSED;
        // canCommit runs after the compat debt check. A refusal from either one leaves the pool
        // untouched.
        if (!ManaManager.canCommit(player, amount)) return Payment.REFUSED;
        double before = data.getCurrentMana();
        data.spend(amount);
        double after = data.getCurrentMana();
        // A roll happens only when the spend leaves the pool below zero. Ending at exactly 0
        // counts as clear.
        if (after >= 0.0) return Payment.CLEAR;
        SpellContext debt = debtContext(player, cast, amount, before, after);
        // With no staff rune there is no debt context. The payment then counts as paid, with no
        // roll and no settle effect.
        return new Payment(true, debt, debt == null ? null : CatastropheManager.roll(debt));
    }

    /** A staff cast context for the overdraft roll (the staff's rune, fired as a projectile). */
    private static @Nullable SpellContext debtContext(class_3222 player, StaffCast cast,
                                                      double cost, double poolBefore, double poolAfter) {
        RuneDefinition rune = cast.staff().method_7909() instanceof StaffItem staff ? staff.castRune() : null;
        if (rune == null) return null;
        class_3218 world = cast.world();
        class_243 origin = player.method_33571();
        class_243 direction = cast.look();
        // With no aim set, the target is a point 4 blocks along the look direction from the eye
        // position.
        class_243 target = cast.aim() != null ? cast.aim() : origin.method_1019(direction.method_1021(4.0));
        return new SpellContext(world, player,
                new SpellComposition(rune, SpellForms.PROJECTILE, cost, StrokeCasting.TIER),
                origin, direction, target, null, poolBefore, poolAfter,
                SpellMagnitude.of(player, rune.manipulation(), StrokeCasting.TIER),
                world.method_8510());
    }

    /** A spend outcome: {@code paid=false} means the cost was refused. */
    private record Payment(boolean paid, @Nullable SpellContext debt,
                           @Nullable CatastropheManager.Roll roll) {
        static final Payment REFUSED = new Payment(false, null, null);
        static final Payment CLEAR = new Payment(true, null, null);

        boolean strikes() { return roll != null && roll.strikes(); }

        /** Realises an overdraft roll and announces it to the caster. */
        void settle(class_3222 player) {
            // A caster who is dead at settle time gets no catastrophe applied or announced.
            if (debt == null || roll == null || !player.method_5805()) return;
            SpellResolver.announce(player, debt,
                    CatastropheMark.during(roll.strikes(), () -> CatastropheManager.apply(debt, roll)));
        }
    }

    /** Ends a player's charge session as invalidated; a no-op when they are not charging. */
    public static void end(class_1657 player) { end(player, StaffEndReason.INVALIDATED); }

    /** Ends a session, then closes a staff spell via {@link #finish} (end + cooldown + FX). */
    private static void end(class_1657 player, StaffEndReason reason) {
        Active removed = leave(player);
        if (removed != null) finish(player, removed, reason);
    }

    /** Drops the session and its move-speed slow, returning what was active (if anything). */
    private static @Nullable Active leave(class_1657 player) {
        Active removed = ACTIVE.remove(player.method_5667());
        removeSlow(player);
        return removed;
    }

    /**
     * The one teardown a charge runs through: for a staff spell, {@link StaffSpell#onEnd}
     * runs with the end reason, then the staff cooldown from
     * {@link StaffSpell#cooldownTicks} starts and the end FX plays. A charge without a
     * spell just re-syncs its pose.
     */
    private static void finish(class_1657 player, Active removed, StaffEndReason reason) {
        StaffCast cast = removed.cast();
        if (cast != null) {
            StaffSpell spell = cast.spell();
            // The finally block makes sure the cooldown and end FX still happen when onEnd throws.
            // The exception then propagates, because the session has already left ACTIVE.
            try {
                spell.onEnd(cast, reason);
            } finally {
                int cooldown = spell.cooldownTicks(cast, reason);
                if (cooldown > 0) {
                    player.method_7357().method_7906(cast.staff().method_7909(), cooldown);
                }
                // Every profile but a wind-up shows the end FX.
                if (spell.profile() != ChargeProfile.WIND_UP) {
                    cast.fx(StaffFxS2CPayload.Phase.END, 0.0F);
                }
            }
        }
        // Only server players get a pose resync. A non-server player passed to end() gets teardown
        // without a sync.
        if (player instanceof class_3222 shooter) ServerCastingManager.syncPose(shooter);
    }

    private static void applySlow(class_3222 player) {
        double slow = MoManaConfig.get().casting.chargeSlow;
        // Written as !(slow > 0.0) so that NaN, zero and negative values all skip the slow.
        if (!(slow > 0.0)) return;
        class_1324 speed = player.method_5996(class_5134.field_23719);
        if (speed == null) return;
        // Removing the modifier first lets a re-apply replace the old one, since adding a modifier
        // under an existing id is not allowed.
        speed.method_6200(SLOW_ID);
        // The slow is capped at 0.9, so a config value of 2.0 still leaves 10% of move speed. It
        // is applied as a negative multiplier.
        speed.method_26835(new class_1322(SLOW_ID, -Math.min(0.9, slow),
                class_1322.class_1323.field_6331));
    }

    private static void removeSlow(class_1657 player) {
        class_1324 speed = player.method_5996(class_5134.field_23719);
        if (speed != null) speed.method_6200(SLOW_ID);
    }

    private static void refuse(class_3222 player, String key) {
        player.method_7353(class_2561.method_43471(key).method_27692(class_124.field_1061), true);
    }
}
