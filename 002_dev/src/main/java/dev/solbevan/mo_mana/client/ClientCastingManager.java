package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.ActiveCast;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.StrokeCasting;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.item.StaffItem;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CancelCompositionC2SPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.CompositionProgressC2SPayload;
import dev.solbevan.mo_mana.network.DiscardSpellC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.RecastSpellC2SPayload;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.staff.ChargeProfile;
import dev.solbevan.mo_mana.staff.StaffSpells;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * The local client's casting flow. {@link ActiveCast} holds the in-progress composition.
 * {@link #beginComposition(boolean)} starts it; choosing a rune either moves on to mana selection and
 * form drawing ({@link CastMode#COMPOSED}) or prepares the spell straight away.
 */
public final class ClientCastingManager {

    /**
     * Session ids only grow, so a server message carrying an older id cannot cancel a newer
     * composition through cancelComposition(int).
     */
    private static final AtomicInteger SESSION_COUNTER = new AtomicInteger();

    private static @Nullable ActiveCast activeCast;

    private ClientCastingManager() {}

    public static @Nullable ActiveCast activeCast() {
        return activeCast;
    }

    public static CastStage stage() {
        return activeCast == null ? CastStage.IDLE : activeCast.stage();
    }

    public static boolean isComposing() {
        return stage().isActive();
    }

    public static boolean isQueueing() {
        return activeCast != null && activeCast.queueing();
    }

    public static boolean queueRequested() {
        class_746 player = class_310.method_1551().field_1724;
        return player != null && player.method_5715() && ClientPreparedSpell.isPresent();
    }

    public static void beginComposition() {
        beginComposition(false);
    }

    public static void beginComposition(boolean queueing) {
        class_310 client = class_310.method_1551();
        // Dead, spectating or absent players cannot compose, and a second composition never starts
        // while one is active.
        if (client.field_1724 == null || !client.field_1724.method_5805() || client.field_1724.method_7325()
                || isComposing()) {
            return;
        }
        // A queued composition is refused once five spells are already queued; the player sees the
        // notice in the action bar.
        if (queueing && ClientPreparedSpell.queuedCount() >= 5) {
            client.field_1724.method_7353(class_2561.method_43471("message.mo_mana.queue_full"), true);
            return;
        }

        // A fresh id is taken before the payload goes out, so the server's later replies can be
        // matched to this exact composition.
        int sessionId = SESSION_COUNTER.incrementAndGet();
        activeCast = new ActiveCast(sessionId, System.currentTimeMillis(), queueing);
        activeCast.setStage(CastStage.DRAWING_MANIPULATION);

        NetworkManager.sendToServer(new BeginCompositionC2SPayload(sessionId, queueing));
    }

    /** Pick a rune. A {@link CastMode#COMPOSED} rune moves on to mana selection; any other mode is
     *  prepared right away. */
    public static void selectRune(RuneDefinition rune) {
        // Runes are only accepted while the manipulation is being drawn; calls at any other stage
        // are ignored.
        if (activeCast == null || activeCast.stage() != CastStage.DRAWING_MANIPULATION) {
            return;
        }
        activeCast.setRune(rune);
        if (rune.castMode() != CastMode.COMPOSED) {
            prepareStroke(rune);
            return;
        }
        activeCast.setStage(CastStage.SELECTING_MANA);
        reportProgress();
    }

    /** Prepare a non-composed rune at once, with its stroke form and no selected mana. */
    private static void prepareStroke(RuneDefinition rune) {
        activeCast.setStage(CastStage.PREPARING);
        // Stroke runes carry zero mana; the form comes from the rune itself rather than from a
        // drawn one.
        NetworkManager.sendToServer(new PrepareSpellC2SPayload(activeCast.sessionId(), rune.id(),
                StrokeCasting.formFor(rune).id(), 0.0D));
        // Clearing the cast right after sending leaves the client idle, so a new composition may
        // begin while the server prepares.
        activeCast = null;
    }

    /** Tell the server how far the composition has come: stage, chosen rune and mana tier. */
    private static void reportProgress() {
        if (activeCast == null) {
            return;
        }
        RuneDefinition rune = activeCast.rune();
        // Stage and tier go out as ordinals, so reordering CastStage or the tier enum changes what
        // the server reads.
        NetworkManager.sendToServer(new CompositionProgressC2SPayload(
                activeCast.stage().ordinal(),
                rune == null ? null : rune.id(),
                ClientManaState.thresholds().tierFor(activeCast.selectedMana()).ordinal()));
    }

    /** Commit the selected mana amount and move on to drawing the form. */
    public static void commitMana(double amount) {
        if (activeCast == null || activeCast.stage() != CastStage.SELECTING_MANA) {
            return;
        }
        activeCast.setSelectedMana(amount);
        activeCast.setStage(CastStage.DRAWING_FORM);
        reportProgress();
    }

    /** Commit the form and ask the server to prepare the composed spell. */
    public static void selectForm(SpellForm form) {
        if (activeCast == null || activeCast.stage() != CastStage.DRAWING_FORM) {
            return;
        }
        activeCast.setForm(form);
        activeCast.setStage(CastStage.PREPARING);

        // The rune is always set here, because DRAWING_FORM is only reached through selectRune
        // followed by commitMana.
        NetworkManager.sendToServer(new PrepareSpellC2SPayload(activeCast.sessionId(), activeCast.rune().id(),
                form.id(), activeCast.selectedMana()));

        activeCast = null;
    }

    /** Abandon the active composition and tell the server. */
    public static void cancelComposition() {
        if (activeCast == null) {
            return;
        }
        // Local state is cleared first, so the UI goes idle even if the send fails.
        reset();
        NetworkManager.sendToServer(new CancelCompositionC2SPayload());
    }

    /** Clear the local composition without notifying the server. */
    public static void reset() {
        activeCast = null;
    }

    /** Drop the composition if it belongs to {@code sessionId}; returns whether it did. */
    public static boolean cancelComposition(int sessionId) {
        // A cancel for a stale or foreign session is ignored, and the caller is told nothing was
        // dropped.
        if (activeCast == null || activeCast.sessionId() != sessionId) {
            return false;
        }
        reset();
        return true;
    }

    /** Cast key pressed: start the local charge and tell the server. */
    public static void beginCharge() {
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        ClientCharge.onPress();
        NetworkManager.sendToServer(ChargeC2SPayload.begin());
    }

    /** Cast key released: send the picked entity and the crosshair point, then end the local hold. */
    public static void releaseCharge() {
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        // The pick is read before onRelease, while the key still counts as held and the sticky
        // target is still current.
        NetworkManager.sendToServer(ChargeC2SPayload.release(ClientCharge.pickedEntityId(), crosshairTarget()));
        ClientCharge.onRelease();
    }

    /** Ask the server to recast the spell, optionally queueing it. */
    public static void recastSpell(boolean queueing) {
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        NetworkManager.sendToServer(new RecastSpellC2SPayload(queueing));
    }

    /** Ask the server to discard the prepared spell. */
    public static void discardSpell() {
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        NetworkManager.sendToServer(new DiscardSpellC2SPayload());
    }

    /** Re-aims are sent at most every {@link #AIM_INTERVAL_TICKS} ticks, and only when the picked entity
     *  changes or the aim point moves further than {@link #AIM_MOVE}. */
    private static final int AIM_INTERVAL_TICKS = 2;
    private static final double AIM_MOVE = 0.5D;

    private static long aimClock;
    /**
     * Starting at half of Long.MIN_VALUE makes the first interval check pass without the
     * subtraction overflowing.
     */
    private static long lastAimSent = Long.MIN_VALUE / 2;
    private static int lastAimEntity = -1;
    private static @Nullable class_243 lastAimPoint;

    /** Once per client tick: while a channelling staff's charge is held, keep the server's aim up to date. */
    public static void tickChannelAim(class_310 client) {
        // The clock advances every tick, even when nothing is sent, so the interval is counted in
        // real ticks.
        aimClock++;
        if (client.field_1724 == null || !ClientCharge.held() || !holdingChannelStaff(client)) {
            // Forgetting the last aim means the next hold always sends its first aim.
            lastAimEntity = -1;
            lastAimPoint = null;
            return;
        }
        if (aimClock - lastAimSent < AIM_INTERVAL_TICKS) {
            return;
        }
        int entity = ClientCharge.pickedEntityId();
        class_243 point = crosshairTarget();
        // Distances are compared squared: a move of 0.5 blocks is a squared distance of 0.25.
        // Moving between a hit and a miss also counts as a move.
        boolean pointMoved = point == null ? lastAimPoint != null
                : lastAimPoint == null || point.method_1025(lastAimPoint) > AIM_MOVE * AIM_MOVE;
        if (entity == lastAimEntity && !pointMoved) {
            return;
        }
        lastAimEntity = entity;
        lastAimPoint = point;
        lastAimSent = aimClock;
        NetworkManager.sendToServer(ChargeC2SPayload.aim(entity, point));
    }

    /** Whether the main hand holds a staff whose school spell channels, with no prepared spell present. */
    private static boolean holdingChannelStaff(class_310 client) {
        // A prepared spell takes priority over the staff's channel, so no aim updates are sent
        // while one is present.
        if (!(client.field_1724.method_6047().method_7909() instanceof StaffItem staff)
                || ClientPreparedSpell.isPresent()) {
            return false;
        }
        return StaffSpells.forSchool(staff.school())
                .map(spell -> spell.profile() == ChargeProfile.CHANNEL)
                .orElse(false);
    }

    /** The point under the crosshair, or {@code null} on a miss. */
    private static @Nullable class_243 crosshairTarget() {
        class_239 hit = class_310.method_1551().field_1765;
        // A miss is reported as null rather than as the ray's end point.
        if (hit == null || hit.method_17783() == class_239.class_240.field_1333) {
            return null;
        }
        return hit.method_17784();
    }
}
