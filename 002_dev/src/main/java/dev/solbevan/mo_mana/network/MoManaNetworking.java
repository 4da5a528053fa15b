/*
 * Registers the mod's packet handling and provides the static send helpers that the rest of the
 * mod calls to push server state to clients. registerCommon wires each client-to-server payload to
 * a handler in the casting, annulment, rune or summon code. It declares the server-to-client
 * payload types on a dedicated server and hooks player join so each joining player receives the
 * config. Each send helper builds one payload from current server-side state and delivers it to
 * one player, or to the caster plus the players returned by Watchers.tracking. Payloads sent or
 * received before registerCommon runs have no declared type or handler.
 */
package dev.solbevan.mo_mana.network;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.casting.ChargeSessions;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrders;
import dev.solbevan.mo_mana.item.Annulment;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneBinding;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.StrokeProgress;

import java.util.ArrayList;

import net.minecraft.class_1309;
import net.minecraft.class_2596;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/** All network traffic, declared and registered in one place. */
@SuppressWarnings({"UnstableApiUsage", "Convert2MethodRef"})
public final class MoManaNetworking {
    // Discrete cast feedback codes.
    public static final byte FEEDBACK_SUCCESS = 0;
    // These bytes are what sendCastFeedback places in CastFeedbackS2CPayload, so renumbering one
    // changes what goes on the wire.
    public static final byte FEEDBACK_REJECTED = 1;
    public static final byte FEEDBACK_CATASTROPHE = 2;
    public static final byte FEEDBACK_PREPARED = 3;

    // Private constructor, because the class only holds static registration and send methods.
    private MoManaNetworking() {}

    /** The packet's sender as a server player. */
    private static class_3222 sender(NetworkManager.PacketContext context) {
        // The cast relies on the context's player being a server player, which is the case for the
        // C2S receivers below because they receive on the server side.
        return (class_3222) context.getPlayer();
    }

    // Each receiver defers its work through ctx.queue, so the handler runs on the game thread
    // instead of the network thread that decoded the payload, and casting, tattoo and rune state
    // is not changed alongside the tick. For progress reports, an out-of-range stage such as -3
    // becomes index 0 and a tier of 9 becomes 2, while a null rune stays null instead of being
    // looked up.
    @SuppressWarnings({"RedundantCast", "unchecked", "rawtypes"})
    public static void registerCommon() {
        // S2C payload types are only declared on a dedicated server.
        declareClientBoundTypes();

        // A session id of this kind is also what cancelComposition below sends back in
        // CompositionCancelledS2CPayload.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, BeginCompositionC2SPayload.ID,
                BeginCompositionC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> ServerCastingManager.beginComposition(sender(ctx), payload.sessionId(), payload.queueing())));
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, CancelCompositionC2SPayload.ID,
                CancelCompositionC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> ServerCastingManager.cancelComposition(sender(ctx))));
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, PrepareSpellC2SPayload.ID,
                PrepareSpellC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> ServerCastingManager.prepareSpell(sender(ctx), payload.sessionId(),
                        payload.rune(), payload.form(), payload.committedMana())));
        // The whole payload goes to ChargeSessions.handle instead of being unpacked here.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ChargeC2SPayload.ID, ChargeC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> ChargeSessions.handle(sender(ctx), payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, DiscardSpellC2SPayload.ID,
                DiscardSpellC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> ServerCastingManager.discardSpell(sender(ctx))));
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, RecastSpellC2SPayload.ID,
                RecastSpellC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> ServerCastingManager.recastSpell(sender(ctx), payload.queueing())));
        // Client-reported composition progress; stage and tier indices are clamped to valid values.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, CompositionProgressC2SPayload.ID,
                CompositionProgressC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> ServerCastingManager.updateProgress(sender(ctx),
                        CastStage.values()[Math.max(0, Math.min(payload.stage(), CastStage.values().length - 1))],
                        payload.rune() == null ? null : RuneDefinitionRegistry.get(payload.rune()),
                        ManipulationTier.values()[Math.max(0, Math.min(payload.tier(), 2))])));
        // Annul a single tattoo / rebirth (wipe).
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, AnnulTattooC2SPayload.ID,
                AnnulTattooC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> Annulment.handle(sender(ctx), payload.type())));
        // The handler uses no payload fields, so only the sender matters and Annulment.wipe acts
        // on that player.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, RebirthC2SPayload.ID, RebirthC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> Annulment.wipe(sender(ctx))));
        // Bind / unbind a rune.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, BindRuneC2SPayload.ID,
                BindRuneC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> RuneBinding.toggle(sender(ctx), payload.rune())));
        // Issue an order to a summon (or all summons).
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, OrderSummonC2SPayload.ID,
                OrderSummonC2SPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> SummonOrders.handle(sender(ctx), payload.summonId(),
                        payload.command(), payload.targetId(), payload.allSummons())));

        // Joining players receive the server's config.
        PlayerEvent.PLAYER_JOIN.register(player -> syncConfig(player));
        // Runs after the receivers and the join hook are registered, so ServerCastingManager sets
        // up its own lifecycle listeners last.
        ServerCastingManager.registerLifecycleHooks();
    }

    /** Declares every S2C payload type. Only done on a dedicated server; other environments get
     *  nothing here. */
    private static void declareClientBoundTypes() {
        if (Platform.getEnvironment() != Env.SERVER) return;
        // A payload sent with NetworkManager.sendToPlayer from a dedicated server needs its ID and
        // CODEC declared here, so a new S2C payload needs a new line in this list.
        NetworkManager.registerS2CPayloadType(ManaSyncS2CPayload.ID, ManaSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastFeedbackS2CPayload.ID, CastFeedbackS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastCircleFlashS2CPayload.ID, CastCircleFlashS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(TattooGlowS2CPayload.ID, TattooGlowS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CompositionCancelledS2CPayload.ID, CompositionCancelledS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(PreparedSpellS2CPayload.ID, PreparedSpellS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(RuneKnowledgeS2CPayload.ID, RuneKnowledgeS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(SpellParticlePatternS2CPayload.ID, SpellParticlePatternS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(SpellFxS2CPayload.ID, SpellFxS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(ConfigSyncS2CPayload.ID, ConfigSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(GroundEffectS2CPayload.ID, GroundEffectS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastingPoseS2CPayload.ID, CastingPoseS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastReleaseS2CPayload.ID, CastReleaseS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(TattooSyncS2CPayload.ID, TattooSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(StaffFxS2CPayload.ID, StaffFxS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(ManaburnS2CPayload.ID, ManaburnS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastAreaS2CPayload.ID, CastAreaS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CatastropheS2CPayload.ID, CatastropheS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(RuneSpellS2CPayload.ID, RuneSpellS2CPayload.CODEC);
    }

    /**
     * Sends a vanilla (non-architectury) packet directly over the player's connection.
     */
    public static void sendVanilla(class_3222 player, class_2596<?> packet) {
        // Bypasses NetworkManager entirely: the packet goes to method_52391 on the player's
        // field_13987 with a null second argument, so no payload type is declared or encoded for
        // it.
        player.field_13987.method_52391(packet, null);
    }

    // Serializes the live MoManaConfig with toJson at call time, so the player gets whatever
    // values the server holds at that moment; registerCommon also calls this for each joining
    // player.
    public static void syncConfig(class_3222 player) {
        NetworkManager.sendToPlayer(player, new ConfigSyncS2CPayload(MoManaConfig.toJson()));
    }

    // Only sends the notice and changes no server state; the session id goes out unchanged.
    public static void cancelComposition(class_3222 player, int sessionId) {
        NetworkManager.sendToPlayer(player, new CompositionCancelledS2CPayload(sessionId));
    }

    // Sends a snapshot of six values taken from the player's ManaData at call time, so a later
    // change reaches the client only through another call.
    public static void syncMana(class_3222 player) {
        ManaData data = ManaManager.of(player);
        NetworkManager.sendToPlayer(player, new ManaSyncS2CPayload(data.getCurrentMana(), data.getMaxMana(), data.getMaxManaDebt(), data.getRegenPerSecond(), data.getManaEfficiency(), data.isInfiniteMana()));
    }

    /** Sends a caster's composition pose to themselves and every player tracking them. */
    public static void broadcastPose(class_1309 caster, CastingPose pose) {
        // Stage and tier travel as ordinals, so both sides depend on the same enum order; the
        // payload is built once and reused for every recipient.
        CastingPoseS2CPayload payload = new CastingPoseS2CPayload(caster.method_5628(),
                pose.stage().ordinal(), pose.holding(),
                pose.rune(), pose.tier().ordinal(), pose.seed(), pose.charging());
        for (class_3222 watcher : Watchers.tracking(caster)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        // A caster that is a server player also gets the payload directly, while any other living
        // caster only reaches its watchers.
        if (caster instanceof class_3222 self) NetworkManager.sendToPlayer(self, payload);
    }

    /** Pushes one staff-cast effect to everyone tracking the caster, and to the caster. */
    public static void broadcastStaffFx(class_3222 caster, StaffFxS2CPayload payload) {
        for (class_3222 watcher : Watchers.tracking(caster)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        // Unlike broadcastPose the caster here is always a player, so it is sent to
        // unconditionally after the watchers.
        NetworkManager.sendToPlayer(caster, payload);
    }

    /** Pushes one player's tattoo-glow visibility to every online player.
     *  A no-op while the player has no server. */
    public static void broadcastTattooGlow(class_3222 player) {
        // Returning before the payload is built also guards the player-list lookup below, which
        // goes through the same method_5682 result.
        if (player.method_5682() == null) return;
        TattooGlowS2CPayload payload = new TattooGlowS2CPayload(player.method_5628(), Tattoos.of(player).glowVisible());
        // The payload goes to every player in the server's list, not just those tracking this
        // player, and that list includes the player whose glow changed.
        for (class_3222 recipient : player.method_5682().method_3760().method_14571()) {
            NetworkManager.sendToPlayer(recipient, payload);
        }
    }

    /** Sends a player every online player's tattoo glow. */
    public static void sendAllTattooGlows(class_3222 recipient) {
        // Sends one payload per online player, including the recipient, so with N players online
        // this one recipient gets N packets.
        if (recipient.method_5682() == null) return;
        for (class_3222 other : recipient.method_5682().method_3760().method_14571()) {
            NetworkManager.sendToPlayer(recipient, new TattooGlowS2CPayload(other.method_5628(), Tattoos.of(other).glowVisible()));
        }
    }

    public static void syncTattoos(class_3222 player) {
        TattooData data = Tattoos.of(player);
        // Counts and capacity are taken from TattooData at call time and sent to this player only.
        NetworkManager.sendToPlayer(player, new TattooSyncS2CPayload(data.countsInOrder(), data.capacity()));
    }

    public static void syncPreparedSpell(class_3222 player) {
        // A null prepared spell is sent as PreparedSpellS2CPayload.EMPTY, so the client also
        // learns when the spell is gone; otherwise the queued count is read from
        // ServerCastingManager.held(player) during the same call.
        PreparedSpell p = ServerCastingManager.preparedSpell(player);
        NetworkManager.sendToPlayer(player, p == null
                ? PreparedSpellS2CPayload.EMPTY
                : new PreparedSpellS2CPayload(p.rune().id(), p.form().id(), p.committedMana(), p.lockedTier(), p.recastChain(), ServerCastingManager.held(player).queuedCount()));
    }

    /** A player's rune learning (known / bound / recast / per-family progress). */
    public static void syncRuneKnowledge(class_3222 player) {
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        ArrayList<RuneKnowledgeS2CPayload.Progress> progress = new ArrayList<>();
        // Looks up progress by each terminal definition's manipulation and adds an entry only when
        // that tally is non-empty, so a player with no practice gets an empty progress list.
        for (RuneDefinition def : RuneDefinitionRegistry.terminals()) {
            StrokeProgress tally = knowledge.progressOrEmpty(def.manipulation());
            if (!tally.isEmpty()) progress.add(new RuneKnowledgeS2CPayload.Progress(
                    def.manipulation().id(), tally.practiceCasts(), tally.wizardDeaths()));
        }
        // knownIds and boundIds are copied into new ArrayLists, so the payload holds its own lists
        // and not the collections RuneKnowledge returned.
        NetworkManager.sendToPlayer(player, new RuneKnowledgeS2CPayload(
                new ArrayList<>(knowledge.knownIds()),
                new ArrayList<>(knowledge.boundIds()),
                RecastUnlock.isUnlocked(player), progress));
    }

    /** A catastrophe hit with its strength and a random seed. */
    public static void sendCatastrophe(class_3222 player, float strength) {
        // The seed is drawn per call from method_59922().method_43055() on the player and is not
        // stored on the server.
        NetworkManager.sendToPlayer(player, new CatastropheS2CPayload(strength, player.method_59922().method_43055()));
    }

    // kind is sent as given, with no check that it is one of the FEEDBACK_ constants above.
    public static void sendCastFeedback(class_3222 player, byte kind) {
        NetworkManager.sendToPlayer(player, new CastFeedbackS2CPayload(kind));
    }

    /** A release burst, to the caster and any tracking player. */
    public static void broadcastRelease(class_1309 caster, ReleaseKind kind, @Nullable RuneDefinition rune, ManipulationTier tier) {
        // A null rune is sent as a null id, and the catastrophe flag comes from
        // CatastropheMark.active() when the payload is built, not from the caller.
        CastReleaseS2CPayload payload = new CastReleaseS2CPayload(caster.method_5628(), kind.ordinal(),
                rune == null ? null : rune.id(), tier.ordinal(), CatastropheMark.active());
        for (class_3222 watcher : Watchers.tracking(caster)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        if (caster instanceof class_3222 self) NetworkManager.sendToPlayer(self, payload);
    }

    /** Sends the cast-circle flash for a pose to the player. */
    public static void sendCastCircleFlash(class_3222 player, CastingPose pose) {
        // Only this player receives the flash, unlike broadcastPose; it carries the pose's rune,
        // tier ordinal and seed plus the current CatastropheMark flag.
        NetworkManager.sendToPlayer(player, new CastCircleFlashS2CPayload(
                pose.rune(), pose.tier().ordinal(), pose.seed(), CatastropheMark.active()));
    }
}
