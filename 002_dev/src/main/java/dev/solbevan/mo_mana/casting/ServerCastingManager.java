/*
 * Runs each player's spell casting on the server, from a client-started composition session,
 * through a prepared or queued spell, to its release through SpellResolver. Static maps keyed by
 * player UUID hold open sessions, in-progress drawing poses and the last pose broadcast. Held and
 * recast state live on the player object itself, reached through the holder casts.
 * beginComposition must open a session before prepareSpell accepts that session's id. prepareSpell
 * and recastSpell fill the held slot or the queue, and releaseSpell resolves the front spell and
 * then advances. State changes end in syncPose, which derives the pose and broadcasts it when it
 * differs from the cached one.
 */
package dev.solbevan.mo_mana.casting;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.SpellResolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder whose maps are shared by all players on the server. Per-player entries are
 * removed only by the quit hook, removeComposition and syncPose.
 */
public final class ServerCastingManager {
    /**
     * One composition attempt. sessionId ties later prepareSpell calls to it, startedAtMs is
     * wall-clock time, and queueing decides whether the result goes to the queue or the main slot.
     */
    private record Session(int sessionId, long startedAtMs, boolean queueing) {
        boolean isExpired(long nowMs) {
            // Uses strict greater-than against the limit, which is read fresh on each call. With a
            // 5000 ms limit, a session started at 1000 is still live at 6000 and expired at 6001.
            return nowMs - startedAtMs > MoManaConfig.get().casting.maxCastDurationMs;
        }
    }

    /**
     * Holds at most one session per player, since beginComposition puts by UUID and overwrites any
     * earlier entry.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * Holds the last pose broadcast for each player. Only visible poses are stored, so a missing
     * entry means the last broadcast was invisible or nothing has been sent.
     */
    private static final Map<UUID, CastingPose> POSES = new HashMap<>();

    /**
     * Drawing progress of an open session. Entries are added only while a session exists and are
     * removed with it in removeComposition. While present, they take precedence over any held
     * spell in baseOf.
     */
    private static final Map<UUID, CastingPose> PROGRESS = new HashMap<>();

    /**
     * Holds the world tick of each player's last successful releaseSpell. It is written after a
     * release resolves without rejection and removed on quit.
     */
    private static final Map<UUID, Long> LAST_CAST_TICK = new HashMap<>();

    private ServerCastingManager() {
    }

    /**
     * Registers the per-player cleanup and resync listeners and the per-tick expiry pass, then
     * ChargeSessions' own hooks.
     */
    public static void registerLifecycleHooks() {
        PlayerEvent.PLAYER_QUIT.register(quitting -> {
            UUID id = quitting.method_5667();
            // Drops the session and progress without messaging the departing client. The held
            // spell itself is not touched here.
            removeComposition(id);
            LAST_CAST_TICK.remove(id);
            GroundSynergy.forget(id);
            POSES.remove(id); // stop tracking the pose of a player who's gone
        });
        PlayerEvent.PLAYER_JOIN.register(player -> {
            // The quit hook emptied this player's POSES entry, so syncPose here broadcasts
            // whatever pose the player currently has.
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        });
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) -> {
            // Copies held and recast state to the new player object on every clone, whatever the
            // alive flag is. The death hook may already have cleared them.
            held(newPlayer).copyFrom(held(oldPlayer));
            recall(newPlayer).copyFrom(recall(oldPlayer));
        });
        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, conqueredEnd, removalReason) -> {
            MoManaNetworking.syncPreparedSpell(newPlayer);
            syncPose(newPlayer);
        });
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            // Only server players are handled; other living deaths pass through untouched.
            if (entity instanceof class_3222 player) {
                // Ends the charge first, so the syncPose inside cancelComposition runs after the
                // charge has ended.
                ChargeSessions.end(player);
                cancelComposition(player);
                if (MoManaConfig.get().casting.clearPreparedSpellOnDeath) {
                    // clearPrepared resyncs only if something was cleared. Recall memory is wiped
                    // as well, so a later recast cannot rebuild the spell.
                    clearPrepared(player);
                    recall(player).clear();
                }
            }
            // Passing lets the death go ahead whatever happened above.
            return EventResult.pass();
        });
        // Runs the expiry pass after every server tick.
        TickEvent.SERVER_POST.register(ServerCastingManager::tick);
        ChargeSessions.registerLifecycleHooks();
    }

    public static boolean isComposing(class_3222 player) {
        return SESSIONS.containsKey(player.method_5667());
    }

    /**
     * On each tick, for every online player, drops an expired composition and lets the held spell
     * age out.
     */
    private static void tick(MinecraftServer server) {
        // Session expiry uses wall-clock milliseconds, while held-spell expiry uses the world tick
        // value. Time during which the server does not tick therefore counts only toward sessions.
        long nowMs = System.currentTimeMillis();
        int lifetime = MoManaConfig.get().casting.preparedSpellLifetimeTicks;
        for (class_3222 player : server.method_3760().method_14571()) {
            // removeExpiredComposition both tests and removes the session. A session therefore
            // triggers this cancel and message only once, because the next tick finds no entry.
            Session expired = removeExpiredComposition(player.method_5667(), nowMs);
            if (expired != null) {
                MoManaNetworking.cancelComposition(player, expired.sessionId());
                syncPose(player); // its in-progress drawing pose is gone with the session
                reject(player, "message.mo_mana.composition_expired");
            }
            // HeldSpell.expire gets the current tick and the configured lifetime. Its boolean
            // result gates the resync and the dispersal message.
            if (held(player).expire(player.method_37908().method_8510(), lifetime)) {
                MoManaNetworking.syncPreparedSpell(player);
                syncPose(player); // a held spell that evaporated leaves the world too
                player.method_7353(
                        class_2561.method_43471("message.mo_mana.spell_dispersed")
                                .method_27692(class_124.field_1080),
                        true);
            }
        }
    }

    /**
     * Opens a session under the client-chosen id. Every refusal sends cancelComposition with that
     * id, so the client is told the session never opened.
     */
    public static boolean beginComposition(class_3222 player, int sessionId, boolean queueing) {
        // This check refuses with only the cancel packet and no reject message, unlike the charge
        // check below.
        if (!player.method_5805() || player.method_7325()) {
            MoManaNetworking.cancelComposition(player, sessionId);
            return false;
        }
        // An active charge blocks composition outright.
        if (ChargeSessions.isCharging(player)) {
            MoManaNetworking.cancelComposition(player, sessionId);
            reject(player, "message.mo_mana.casting_locked");
            return false;
        }
        // canPrepare sends its own rejection message. In queueing mode it checks queue room;
        // otherwise it checks that nothing is held.
        if (!canPrepare(player, queueing)) {
            MoManaNetworking.cancelComposition(player, sessionId);
            return false;
        }
        // Replaces any earlier session for this player. This start time is what isExpired and
        // prepareSpell later measure against.
        SESSIONS.put(player.method_5667(), new Session(sessionId, System.currentTimeMillis(), queueing));
        // Nothing is drawn yet when the gesture starts.
        PROGRESS.put(
                player.method_5667(),
                new CastingPose(CastStage.DRAWING_MANIPULATION, false, null, ManipulationTier.I, sessionId));
        // Broadcasts the drawing pose at once, so others see the gesture start.
        syncPose(player);
        return true;
    }

    /**
     * With no open session, only the pose is resynced. The client is told to cancel only when a
     * session actually existed.
     */
    public static void cancelComposition(class_3222 player) {
        Session session = removeComposition(player.method_5667());
        if (session != null) {
            MoManaNetworking.cancelComposition(player, session.sessionId());
        }
        syncPose(player);
    }

    /**
     * Keeps SESSIONS and PROGRESS in step. Every session removal in this class goes through here.
     */
    private static @Nullable Session removeComposition(UUID id) {
        PROGRESS.remove(id);
        return SESSIONS.remove(id);
    }

    private static @Nullable Session removeExpiredComposition(UUID id, long nowMs) {
        Session session = SESSIONS.get(id);
        // Returns the removed session only when it existed and had expired. A live session is left
        // untouched and null is returned.
        return session != null && session.isExpired(nowMs) ? removeComposition(id) : null;
    }

    public static void updateProgress(class_3222 player, CastStage stage, @Nullable RuneDefinition rune,
                                      ManipulationTier tier) {
        // Progress is dropped when no session is open or the stage is not active, so updates
        // arriving after prepare or cancel cannot bring a pose back.
        Session session = SESSIONS.get(player.method_5667());
        if (session == null || !stage.isActive()) {
            return;
        }
        // The pose carries the stored session's id, not any id from the caller.
        PROGRESS.put(
                player.method_5667(),
                new CastingPose(stage, false, rune == null ? null : rune.id(), tier, session.sessionId()));
        syncPose(player);
    }

    /**
     * Broadcasts only when the derived pose differs from the cached one.
     */
    public static void syncPose(class_3222 player) {
        CastingPose pose = poseOf(player);
        CastingPose previous = POSES.get(player.method_5667());
        // Invisible poses are never cached, so for them previous is null and equals fails. Each
        // call while the pose is invisible therefore broadcasts again.
        if (pose.equals(previous)) {
            return; // unchanged pose — nothing to broadcast
        }
        if (pose.visible()) {
            POSES.put(player.method_5667(), pose);
        } else {
            POSES.remove(player.method_5667());
        }
        MoManaNetworking.broadcastPose(player, pose);
    }

    /**
     * Layers charge state over the composition or held-spell pose. With no charge session, the
     * base pose is returned as is.
     */
    private static CastingPose poseOf(class_3222 player) {
        CastingPose base = baseOf(player);
        ChargeSession charge = ChargeSessions.sessionOf(player);
        if (charge == null) {
            return base;
        }
        // With no rune of its own, the pose shows the staff rune being charged.
        if (base.rune() == null && charge.staffRune() != null) {
            // This substitute pose takes the stroke tier and seed 0, with the final flag set to
            // true, replacing the base's tier and seed.
            return new CastingPose(
                    base.stage(), base.holding(), charge.staffRune().id(), StrokeCasting.TIER, 0L, true);
        }
        return base.withCharging(true);
    }

    /**
     * Priority runs from an open composition's progress, to the front held spell, to
     * CastingPose.NONE.
     */
    private static CastingPose baseOf(class_3222 player) {
        CastingPose composing = PROGRESS.get(player.method_5667());
        if (composing != null) {
            return composing;
        }
        PreparedSpell prepared = held(player).get();
        if (prepared == null) {
            return CastingPose.NONE;
        }
        ManaData mana = ManaManager.of(player);
        // A locked tier wins. Otherwise the tier comes from current max mana and efficiency, so an
        // unlocked held spell's shown tier follows changes in those stats.
        ManipulationTier tier = prepared.lockedTier() != null
                ? prepared.lockedTier()
                : TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(prepared.committedMana());
        // The seed is deterministic per rune, form and tier, so repeated syncs build an equal pose
        // and syncPose skips them. For example, rune hash 10, form hash 3 and tier ordinal 1 give
        // 310 + 21 + 1 = 332, computed in long.
        long seed =
                prepared.rune().id().hashCode() * 31L
                        + prepared.form().id().hashCode() * 7L
                        + tier.ordinal();
        return new CastingPose(CastStage.IDLE, true, prepared.rune().id(), tier, seed);
    }

    public static boolean isSpellPending(class_3222 player) {
        // True while composing or while a front spell is held; quickCast refuses in either case.
        return SESSIONS.containsKey(player.method_5667()) || held(player).get() != null;
    }

    /**
     * Completes a composition. It validates the session id, ends the session, rechecks capacity
     * and rune access, computes the committed mana, then stores, remembers and announces the
     * spell.
     */
    public static boolean prepareSpell(
            class_3222 player, int sessionId, class_2960 runeId, class_2960 formId, double committedMana) {
        Session activeSession = SESSIONS.get(player.method_5667());
        // A missing or mismatched id is refused, and any current session is left open and
        // unchanged.
        if (activeSession == null || activeSession.sessionId() != sessionId) {
            reject(player, "message.mo_mana.no_active_composition");
            return false;
        }
        if (ChargeSessions.isCharging(player)) {
            // A charge ends the session here, whereas beginComposition only refuses to open one.
            removeComposition(player.method_5667());
            syncPose(player);
            reject(player, "message.mo_mana.casting_locked");
            return false;
        }
        // The session is consumed before the remaining checks. Any later rejection still leaves no
        // open session, and the client must begin again.
        removeComposition(player.method_5667());
        syncPose(player);
        // Rechecked because the tick pass sweeps only once per tick. A prepare that arrives after
        // the limit but before the sweep is still refused.
        if (activeSession.isExpired(System.currentTimeMillis())) {
            reject(player, "message.mo_mana.composition_expired");
            return false;
        }
        // Uses the queueing flag captured at begin, not a fresh one from the caller.
        if (!canPrepare(player, activeSession.queueing())) {
            return false;
        }

        RuneDefinition rune = RuneDefinitionRegistry.get(runeId);
        if (rune == null) {
            reject(player, rejectionKey(SpellResolver.Rejection.UNKNOWN_MANIPULATION));
            return false;
        }
        if (!canUseRune(player, rune)) {
            return false;
        }

        ManaData mana = ManaManager.of(player);
        // These thresholds, from current stats, drive the mana floor, the remembered tier and the
        // described spell.
        TierThresholds thresholds = TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency());

        double charged;
        PreparedSpell prepared;
        if (rune.castMode() == CastMode.COMPOSED) {
            SpellForm form = SpellFormRegistry.get(formId);
            // Only drawable forms can be composed.
            if (form == null || !SpellFormRegistry.isDrawable(form)) {
                reject(player, rejectionKey(SpellResolver.Rejection.UNKNOWN_FORM));
                return false;
            }
            // Rejects NaN, infinities and negatives before any arithmetic. Zero passes and is
            // raised by the floor below.
            if (Double.isNaN(committedMana) || Double.isInfinite(committedMana) || committedMana < 0.0) {
                reject(player, rejectionKey(SpellResolver.Rejection.INVALID_MANA));
                return false;
            }
            // Composed spells never commit less than the composed floor or the minimum tier's worth.
            charged = Math.max(CastMode.composedFloor(), thresholds.atLeastMinimum(committedMana));
            // If composedFloor were 5 and atLeastMinimum returned 3, charged would be 5. The
            // current tick is stored with the spell.
            prepared = new PreparedSpell(rune, form, charged, player.method_37908().method_8510());
        } else {
            // FIXED_FORM and QUICK runes ignore formId and committedMana here; StrokeCasting
            // supplies the form and cost.
            prepared = StrokeCasting.prepare(rune, player.method_37908().method_8510());
            charged = prepared.committedMana(); // the stroke's fixed cost
        }

        // Queueing adds the spell via enqueue. Otherwise set fills the main slot, which canPrepare
        // confirmed is empty.
        if (activeSession.queueing()) {
            held(player).enqueue(prepared);
        } else {
            held(player).set(prepared);
        }
        // Only composed spells are remembered for recasting.
        if (rune.castMode() == CastMode.COMPOSED) {
            // The tier is recomputed from charged, so the remembered tier matches the committed
            // mana rather than the drawing progress.
            recall(player).remember(rune, prepared.form(), charged, thresholds.tierFor(charged));
        }
        syncPose(player); // the held rune now appears to others
        // Pitch is 1.0 here against 1.15 in recastSpell.
        player.method_17356(ModSounds.CAST_PREPARED, class_3419.field_15248, 0.7F, 1.0F);
        MoManaNetworking.syncPreparedSpell(player);
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_PREPARED);
        if (activeSession.queueing()) {
            announceQueued(player, prepared, thresholds);
        } else {
            player.method_7353(
                    class_2561.method_43469("message.mo_mana.spell_prepared", prepared.describe(thresholds))
                            .method_27692(class_124.field_1075),
                    true);
        }
        return true;
    }

    /**
     * Relies on every player instance implementing HeldSpellHolder; the cast fails with
     * ClassCastException otherwise.
     */
    public static HeldSpell held(class_1657 player) {
        return ((HeldSpellHolder) player).mo_mana$getHeldSpell();
    }

    public static @Nullable PreparedSpell preparedSpell(class_3222 player) {
        return held(player).get();
    }

    /**
     * Same reliance on RecastMemoryHolder as held does on HeldSpellHolder.
     */
    public static RecastMemory recall(class_1657 player) {
        return ((RecastMemoryHolder) player).mo_mana$getRecastMemory();
    }

    /**
     * Rebuilds the last composed spell from recall memory at the chain's next cost. The order of
     * checks matters: an open composition is cancelled before the capacity and memory checks run.
     */
    public static boolean recastSpell(class_3222 player, boolean queueing) {
        if (ChargeSessions.isCharging(player)) {
            reject(player, "message.mo_mana.casting_locked");
            return false;
        }
        // This check fails without any message or feedback.
        if (!player.method_5805() || player.method_7325()) {
            return false;
        }
        if (!MoManaConfig.get().casting.allowRecast) {
            reject(player, "message.mo_mana.recast_disabled");
            return false;
        }
        // The composition is dropped even if a later check rejects the recast.
        if (isComposing(player)) {
            cancelComposition(player);
        }
        // Outside queueing, a held spell gets its own recast_holding message; canPrepare would
        // refuse it too, but with spell_holding.
        if (held(player).get() != null && !queueing) {
            reject(player, "message.mo_mana.recast_holding");
            return false;
        }
        if (!canPrepare(player, queueing)) {
            return false;
        }
        // Creative players can always recast.
        if (!player.method_7337() && !RecastUnlock.isUnlocked(player)) {
            reject(player, "message.mo_mana.recast_unknown");
            return false;
        }

        RecastMemory memory = recall(player);
        if (!memory.isPresent()) {
            reject(player, "message.mo_mana.recast_nothing");
            return false;
        }
        RuneDefinition rune = memory.rune();
        SpellForm form = memory.form();
        // Memory can report present yet hold a null rune or form. Both cases give the same
        // nothing-to-recast message.
        if (rune == null || form == null) {
            reject(player, "message.mo_mana.recast_nothing");
            return false;
        }
        if (!canUseRune(player, rune)) {
            return false;
        }
        if (!memory.canRecast()) {
            // The chain can't be extended any further.
            reject(player, "message.mo_mana.recast_exhausted");
            return false;
        }

        // A non-finite cost aborts with no message or feedback, before the chain advances.
        double cost = memory.nextCost();
        if (Double.isNaN(cost) || Double.isInfinite(cost)) {
            return false;
        }
        memory.advance(); // the chain climbs a notch, whether or not the spell is released
        // advance has already run, so the tier and chain stored in the spell are the post-advance
        // values.
        PreparedSpell prepared = new PreparedSpell(
                rune, form, cost, player.method_37908().method_8510(), memory.tier(), memory.chain());
        if (queueing) {
            held(player).enqueue(prepared);
        } else {
            held(player).set(prepared);
        }

        syncPose(player); // same as prepareSpell: the held rune appears to others
        player.method_17356(ModSounds.CAST_PREPARED, class_3419.field_15248, 0.7F, 1.15F);
        MoManaNetworking.syncPreparedSpell(player);
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_PREPARED);
        // Thresholds are taken from current stats only for the description text.
        ManaData mana = ManaManager.of(player);
        if (queueing) {
            announceQueued(player, prepared, TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()));
        } else {
            player.method_7353(
                    class_2561.method_43469("message.mo_mana.spell_recast",
                            prepared.describe(TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency())),
                            memory.chain())
                            .method_27692(class_124.field_1075),
                    true);
        }
        return true;
    }

    /**
     * Resolves the front held spell against the client's aim point and picked entity id; a
     * negative id means no pick.
     */
    public static SpellResolver.Outcome releaseSpell(class_3222 player, @Nullable class_243 clientTarget,
                                                     int pickedEntityId) {
        PreparedSpell prepared = held(player).get();
        if (prepared == null) {
            reject(player, "message.mo_mana.nothing_prepared");
            return SpellResolver.Outcome.rejected(SpellResolver.Rejection.NOTHING_PREPARED);
        }
        // Access is rechecked at release. On failure the spell stays held and the queue does not
        // move.
        if (!canUseRune(player, prepared.rune())) {
            return SpellResolver.Outcome.rejected(SpellResolver.Rejection.NOT_ALLOWED_TO_CAST);
        }
        long now = player.method_37908().method_8510();
        // QUICK releases must re-validate their picked target.
        class_1297 picked = null;
        // A QUICK release with a pick must pass reachablePick or the whole release is refused.
        if (prepared.rune().castMode() == CastMode.QUICK && pickedEntityId >= 0) {
            picked = reachablePick(player, pickedEntityId);
            if (picked == null) {
                reject(player, rejectionKey(SpellResolver.Rejection.TARGET_OUT_OF_RANGE));
                return SpellResolver.Outcome.rejected(SpellResolver.Rejection.TARGET_OUT_OF_RANGE);
            }
        }
        // Non-QUICK projectile casts may also track the picked entity.
        if (picked == null && pickedEntityId >= 0 && launchesTrackedBolt(prepared.rune(), prepared.form())) {
            // A null here is not an error; the bolt simply launches untracked.
            picked = reachablePick(player, pickedEntityId);
        }
        // Capture the pose before resolving; releasing the spell changes it.
        CastingPose circle = poseOf(player);
        SpellResolver.Outcome outcome = SpellResolver.resolve(player, prepared, clientTarget, picked);
        // Only overdraw and debt rejections consume the spell. Every other rejection leaves it
        // held for another attempt.
        if (outcome.rejection() != null) {
            reject(player, rejectionKey(outcome.rejection()));
            if (outcome.rejection() == SpellResolver.Rejection.EXCEEDS_OVERDRAW
                    || outcome.rejection() == SpellResolver.Rejection.IN_DEBT) {
                advancePrepared(player); // do not leave the player holding a spell that cannot resolve
            }
            return outcome;
        }
        LAST_CAST_TICK.put(player.method_5667(), now);
        // The flash and release broadcast run inside CatastropheMark.during, which is given
        // whether the outcome reports a catastrophe that occurred.
        CatastropheMark.during(struck(outcome), () -> {
            // The circle flashes at release; the cast-line rides broadcastRelease.
            MoManaNetworking.sendCastCircleFlash(player, circle);
            // Uses the tier of the pose captured before resolving, not the prepared spell's own
            // tier.
            MoManaNetworking.broadcastRelease(player, ReleaseKind.of(prepared.form()), prepared.rune(), circle.tier());
        });
        // Advances only after broadcasting, so the next queued spell, if any, moves up last.
        advancePrepared(player);
        return outcome;
    }

    /** Whether a released non-QUICK projectile should track the picked entity. */
    private static boolean launchesTrackedBolt(RuneDefinition rune, SpellForm form) {
        // Requires the config switch, a non-QUICK rune, and a form whose id's method_12832 string
        // equals projectile.
        return MoManaConfig.get().casting.postReleaseTrackingEnabled
                && rune.castMode() != CastMode.QUICK
                && form.id().method_12832().equals("projectile");
    }

    /** Whether a catastrophe occurred during this release. */
    public static boolean struck(SpellResolver.Outcome outcome) {
        // A null catastrophe counts as not struck.
        return outcome.catastrophe() != null && outcome.catastrophe().occurred();
    }

    /** The client's crosshair entity, honored only inside the server's own reach rule. */
    private static @Nullable class_1297 reachablePick(class_3222 player, int entityId) {
        // Looks up the client-sent id only in the player's own world.
        class_1297 entity = player.method_37908().method_8469(entityId);
        // Refuses missing entities, ones failing method_5805 or passing method_7325, and the
        // caster itself.
        if (entity == null || !entity.method_5805() || entity.method_7325() || entity == player) {
            return null;
        }
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // Compares method_5858 against the square of reach. A range of 16 plus a tolerance of 2
        // accepts values up to 324.
        double reach = cfg.targetRange + cfg.targetValidationTolerance;
        return entity.method_5858(player) <= reach * reach ? entity : null;
    }

    public static boolean quickCast(class_3222 player, RuneDefinition rune, SpellForm form, double mana,
                                    ManipulationTier tier) {
        // Passes -1, which downstream reads as no picked entity.
        return quickCast(player, rune, form, mana, tier, -1);
    }

    public static boolean quickCast(class_3222 player, RuneDefinition rune, SpellForm form, double mana,
                                    ManipulationTier tier, int pickedEntityId) {
        // Refuses silently while composing, holding a spell or charging; nothing is held
        // afterwards either way.
        if (isSpellPending(player) || ChargeSessions.isCharging(player)) {
            return false;
        }
        // Only binding is checked here, not rune knowledge as in canUseRune.
        if (!player.method_7337() && RuneKnowledgeManager.of(player).isBound(rune)) {
            reject(player, "message.mo_mana.rune_bound");
            return false;
        }
        // The committed cost is the given mana divided back by the manipulation's cost multiplier.
        double multiplier = rune.manipulation().manaCostMultiplier();
        // Mana 12 with a multiplier of 1.5 commits 8. Negative mana becomes 0, and a multiplier of
        // zero or below leaves the mana undivided.
        double committed = multiplier > 0.0 ? Math.max(0.0, mana) / multiplier : Math.max(0.0, mana);
        // Uses the caller's tier and a chain of 0 rather than thresholds.
        PreparedSpell spell = new PreparedSpell(rune, form, committed, player.method_37908().method_8510(), tier, 0);
        // The pose is captured before resolving, as in releaseSpell.
        CastingPose circle = poseOf(player);
        // Projectile casts track the picked entity when tracking is enabled.
        class_1297 picked = pickedEntityId < 0 || !form.id().method_12832().equals("projectile")
                || !MoManaConfig.get().casting.postReleaseTrackingEnabled
                ? null : reachablePick(player, pickedEntityId);
        SpellResolver.Outcome outcome = SpellResolver.resolve(player, spell, null, picked);
        // Nothing was stored, so a rejection needs no advance, only the message.
        if (outcome.rejection() != null) {
            reject(player, rejectionKey(outcome.rejection()));
            return false;
        }
        CatastropheMark.during(struck(outcome), () -> {
            MoManaNetworking.sendCastCircleFlash(player, circle);
            // Broadcasts the caller's tier, not the pose's tier.
            MoManaNetworking.broadcastRelease(player, ReleaseKind.of(form), rune, tier);
        });
        return true;
    }

    /**
     * Resolves a rune through the real resolver, bypassing knowledge and binding checks.
     *
     * @param form the drawn form, or {@code null} for stroke (fixed) runes
     * @param mana the mana to commit for composed runes
     */
    public static SpellResolver.Outcome adminCast(class_3222 player, RuneDefinition rune, @Nullable SpellForm form,
                                                  double mana) {
        long now = player.method_37908().method_8510();
        PreparedSpell spell;
        if (rune.castMode() == CastMode.COMPOSED) {
            // Composed runes need a drawable form; stroke runes take theirs from StrokeCasting and
            // ignore the argument.
            if (form == null || !SpellFormRegistry.isDrawable(form)) {
                return SpellResolver.Outcome.rejected(SpellResolver.Rejection.UNKNOWN_FORM);
            }
            ManaData data = ManaManager.of(player);
            // Applies the same floor as the composed path of prepareSpell.
            double committed = Math.max(CastMode.composedFloor(),
                    TierThresholds.of(data.getMaxMana(), data.getManaEfficiency()).atLeastMinimum(mana));
            spell = new PreparedSpell(rune, form, committed, now);
        } else {
            spell = StrokeCasting.prepare(rune, now);
        }
        CastingPose circle = poseOf(player);
        // The three-argument resolve passes no picked entity. Rejections are returned to the
        // caller without messaging the player.
        SpellResolver.Outcome outcome = SpellResolver.resolve(player, spell, null);
        if (outcome.rejection() == null) {
            CatastropheMark.during(struck(outcome), () -> {
                MoManaNetworking.sendCastCircleFlash(player, circle);
                MoManaNetworking.broadcastRelease(player, ReleaseKind.of(spell.form()), spell.rune(), circle.tier());
            });
        }
        return outcome;
    }

    private static void advancePrepared(class_3222 player) {
        // Resyncs only when advance reports a change.
        if (held(player).advance()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player); // the rune leaves (or the next one drops in)
        }
    }

    public static void clearPrepared(class_3222 player) {
        // Resyncs only when clear reports that something was removed.
        if (held(player).clear()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        }
    }

    /**
     * Discards the held spell with feedback; a queued spell, if any, moves up.
     */
    public static void discardSpell(class_3222 player) {
        // Blocked while charging, like preparing.
        if (ChargeSessions.isCharging(player)) {
            reject(player, "message.mo_mana.casting_locked");
            return;
        }
        // When advance returns false, nothing is synced and no message is shown.
        if (held(player).advance()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
            player.method_7353(
                    class_2561.method_43471("message.mo_mana.spell_discarded")
                            .method_27692(class_124.field_1080),
                    true);
        }
    }

    private static boolean canPrepare(class_3222 player, boolean queueing) {
        // Queueing needs free queue room, and direct preparing needs an empty main slot. Each
        // failure sends its own message.
        if (queueing && !held(player).canQueue()) {
            reject(player, "message.mo_mana.queue_full");
            return false;
        }
        if (!queueing && held(player).isPresent()) {
            reject(player, "message.mo_mana.spell_holding");
            return false;
        }
        return true;
    }

    /** Queue feedback carries the spell's own name plus how full the queue now is. */
    private static void announceQueued(class_3222 player, PreparedSpell prepared, TierThresholds thresholds) {
        // The message arguments are the spell description, the queued count after insertion, and
        // the fixed capacity.
        player.method_7353(
                class_2561.method_43469("message.mo_mana.spell_queued",
                        prepared.describe(thresholds),
                        held(player).queuedCount(),
                        HeldSpell.QUEUE_CAPACITY)
                        .method_27692(class_124.field_1075),
                true);
    }

    private static boolean canUseRune(class_3222 player, RuneDefinition rune) {
        // Players passing method_7337 skip both checks. Otherwise an unknown rune is refused
        // before binding is checked.
        if (player.method_7337()) {
            return true;
        }
        if (!RuneKnowledgeManager.knows(player, rune)) {
            reject(player, "message.mo_mana.rune_unknown");
            return false;
        }
        if (RuneKnowledgeManager.of(player).isBound(rune)) {
            reject(player, "message.mo_mana.rune_bound");
            return false;
        }
        return true;
    }

    private static String rejectionKey(SpellResolver.Rejection rejection) {
        // Rejection.IN_DEBT becomes message.mo_mana.rejected.in_debt. Locale.ROOT keeps the
        // lowercasing independent of the server's default locale.
        return "message.mo_mana.rejected." + rejection.name().toLowerCase(Locale.ROOT);
    }

    private static void reject(class_3222 player, String translationKey) {
        // Every rejection sends both the styled message and a FEEDBACK_REJECTED cast feedback to
        // the same player.
        player.method_7353(class_2561.method_43471(translationKey).method_27692(class_124.field_1061), true);
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_REJECTED);
    }
}
