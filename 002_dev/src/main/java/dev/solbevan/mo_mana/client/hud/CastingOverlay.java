package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.casting.ActiveCast;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.client.ClientBindingManager;
import dev.solbevan.mo_mana.client.ClientCastingManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.ClientOrderManager;
import dev.solbevan.mo_mana.client.ClientRuneKnowledge;
import dev.solbevan.mo_mana.client.DrawingCursor;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.client.fx.OverlayFx;
import dev.solbevan.mo_mana.client.screen.ManaMeterWidget;
import dev.solbevan.mo_mana.client.screen.RuneDrawingWidget;
import dev.solbevan.mo_mana.client.screen.SpiralManaMeterWidget;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.CommandRunePatterns;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneMatchResult;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternMatch;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/** Draws the casting, ordering and binding overlays: the rune-drawing pad, the mana meters and their feedback. */
public final class CastingOverlay {

    private static final int DRAW_AREA_SIZE = 130;
    private static final int METER_WIDTH = 200;

    /** The shared drawing pad that casting, ordering and binding all draw on. */
    private static final RuneDrawingWidget RUNE_WIDGET = new RuneDrawingWidget();
    private static final ManaMeterWidget METER_WIDGET = new ManaMeterWidget();
    private static final SpiralManaMeterWidget SPIRAL_METER_WIDGET = new SpiralManaMeterWidget();

    /** The pen that draws the rune, driven by raw mouse motion and clamped to the drawing box. It is
     *  not the world-aiming {@link DrawingCursor}. */
    private static double penX;
    private static double penY;

    /** Whether the left button is held down on the pad. */
    private static boolean penDown;

    private static CastStage lastStage = CastStage.IDLE;
    private static ClientOrderManager.Stage lastOrderStage = ClientOrderManager.Stage.IDLE;
    /** Whether a binding was open on the last check, so opening and closing reset the circle too. */
    private static boolean lastBinding;

    /** The colour the casting surfaces are washed in: the spell's rune, eased toward the live
     *  guess while a cast is still being drawn. */
    private static final int NEUTRAL_TINT = 0x8899FF;
    private static final int ORDER_TINT = 0xFFB067;
    private static final int BIND_TINT = 0xC58CE8;
    private static final float TINT_EASING = 0.12F;     // blend toward the target colour per call
    private static int tint = NEUTRAL_TINT;

    private CastingOverlay() {}

    /** Whether a casting, ordering or binding gesture is in progress. */
    public static boolean hasActiveGesture() {
        return ClientCastingManager.isComposing() || ClientOrderManager.isOrdering()
                || ClientBindingManager.isBinding();
    }

    /** Whether raw mouse motion should drive the pen instead of the view: only while a rune is being
     *  drawn and no screen is open. */
    public static boolean capturesMouseMotion() {
        if (!noScreenOpen()) {
            return false;
        }
        return ClientCastingManager.stage().isDrawing()
                || ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING
                || ClientBindingManager.isBinding();
    }

    /** Whether mouse button presses belong to the overlay. The mana meter counts here too: it is
     *  committed with a left click. */
    public static boolean capturesMouseButtons() {
        if (!noScreenOpen()) {
            // A cast paused behind a screen keeps its stage; its clicks stay with the screen.
            return false;
        }
        return ClientCastingManager.isComposing()
                || ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING
                || ClientBindingManager.isBinding();
    }

    /** The overlay stands down while a screen is open. */
    private static boolean noScreenOpen() {
        return class_310.method_1551().field_1755 == null;
    }

    private static int boxX(class_310 client) {
        return client.method_22683().method_4486() / 2 - DRAW_AREA_SIZE / 2;
    }

    private static int boxY(class_310 client) {
        // The pad sits 20 pixels above true centre to leave room for the reference below it.
        return client.method_22683().method_4502() / 2 - DRAW_AREA_SIZE / 2 - 20;
    }

    /** Whether the spiral meter is the configured style. Read live, and {@link #commitMana} samples
     *  the same style. */
    private static boolean spiralMeter() {
        return MoManaConfig.get().casting.meterStyle == MoManaConfig.MeterStyle.SPIRAL;
    }

    /** The configured spiral radius, clamped so the spiral stays on screen. */
    private static int spiralRadius(class_310 client, int configured) {
        int fit = Math.min(client.method_22683().method_4486(),
                           client.method_22683().method_4502()) / 2;
        // The lower bound is 48 even on screens too small to fit it; the upper bound keeps 16
        // pixels to the nearest edge.
        return class_3532.method_15340(configured, 48, Math.max(48, fit - 16));
    }

    /** Centre the pen and discard any old stroke when the drawing stage changes, so a fresh draw
     *  does not continue an earlier one. */
    private static void syncStage() {
        // Binding and order stages are synced first, and every sync resets the shared pad, so one
        // change in any manager clears a stroke started under another.
        syncBindingStage();
        syncOrderStage();
        CastStage stage = ClientCastingManager.stage();
        // Returning early keeps the current stroke while the stage is unchanged; only a change
        // resets it.
        if (stage == lastStage) {
            return;
        }
        lastStage = stage;
        RUNE_WIDGET.reset();
        penDown = false;
        if (stage.isDrawing()) {
            centrePen();
            // Seeded by the cast session and the stage, so each drawing round of a cast gets its own circle.
            ActiveCast cast = ClientCastingManager.activeCast();
            // Session 5 in a stage of ordinal 2 seeds 157; with no active cast the seed is 0 plus
            // nothing, so every such circle looks the same.
            RUNE_WIDGET.raiseCircle(cast == null ? 0L : cast.sessionId() * 31L + stage.ordinal());
        }
    }

    /** Binding is not a {@link CastStage}, so its opening and closing are tracked separately. */
    private static void syncBindingStage() {
        boolean binding = ClientBindingManager.isBinding();
        if (binding == lastBinding) {
            return;
        }
        lastBinding = binding;
        RUNE_WIDGET.reset();
        penDown = false;
        if (binding) {
            centrePen();
            // A binding has no cast session to seed from, so the circle is seeded from the clock.
            RUNE_WIDGET.raiseCircle(System.nanoTime());
        }
    }

    /** The summon-command stage is handled like drawing: the pen opens on a fresh circle. */
    private static void syncOrderStage() {
        ClientOrderManager.Stage stage = ClientOrderManager.stage();
        if (stage == lastOrderStage) {
            return;
        }
        lastOrderStage = stage;
        RUNE_WIDGET.reset();
        penDown = false;
        if (stage == ClientOrderManager.Stage.DRAWING) {
            centrePen();
            RUNE_WIDGET.raiseCircle(System.nanoTime());
        }
    }

    private static void centrePen() {
        class_310 client = class_310.method_1551();
        penX = boxX(client) + DRAW_AREA_SIZE / 2.0;
        penY = boxY(client) + DRAW_AREA_SIZE / 2.0;
    }

    /** Gap, in pixels, the pen keeps from the edges of the drawing box. */
    private static final int PEN_MARGIN = 3;
    /** Half-edge of the pen dot drawn while the pen is down. */
    private static final int PEN_DOT = 2;
    /** Gap at the centre of the cross drawn while the pen is up. */
    private static final int PEN_HOLE = 2;
    /** How far each arm of the cross reaches from the centre. */
    private static final int PEN_REACH = 6;
    private static final int PEN_DOWN_COLOR = 0xFF5A1414;
    private static final int PEN_UP_COLOR = 0xC05A1414;
    private static final int PEN_EDGE_COLOR = 0xE6F2E7CF;

    /**
     * Moves the pen by raw mouse motion: the delta is multiplied by the configured sensitivity,
     * divided by the GUI scale, and the pen is then clamped inside the drawing box.
     */
    public static void movePen(double rawDeltaX, double rawDeltaY) {
        syncStage();
        class_310 client = class_310.method_1551();
        // Divides raw motion by the window's GUI scale factor; a non-positive value falls back to
        // 1 so the pen neither freezes nor divides by zero.
        double scale = client.method_22683().method_4495();
        if (scale <= 0.0) {
            scale = 1.0;
        }
        double sensitivity = MoManaConfig.get().casting.penSensitivity;
        // With sensitivity 1 and scale 2, a raw delta of 10 moves the pen 5 scaled pixels.
        penX += rawDeltaX * sensitivity / scale;
        penY += rawDeltaY * sensitivity / scale;
        int left = boxX(client);
        int top = boxY(client);
        // Clamping happens after the move, so a large delta pins the pen to the margin rather than
        // wrapping; with a box left of 100 the pen stays within 103 to 227.
        penX = class_3532.method_15350(penX, left + PEN_MARGIN, left + DRAW_AREA_SIZE - PEN_MARGIN);
        penY = class_3532.method_15350(penY, top + PEN_MARGIN, top + DRAW_AREA_SIZE - PEN_MARGIN);
        // Motion with the pen up only repositions it; nothing is added to the stroke.
        if (penDown) {
            RUNE_WIDGET.penMove(penX, penY);
        }
    }

    /** Routes a left-button press or release to whichever gesture is active; returns whether the
     *  click was consumed. */
    public static boolean handleLeftButton(boolean pressed) {
        // Stages are synced before routing so a press lands on the pad of the stage now active,
        // not a stale one.
        syncStage();
        // Binding is checked before ordering and casting, so it wins when more than one gesture is
        // open at once.
        if (ClientBindingManager.isBinding()) {
            if (pressed) {
                penDown = true;
                RUNE_WIDGET.penDown(penX, penY);
            } else if (penDown) {
                penDown = false;
                RUNE_WIDGET.penUp();
                resolveBindingRune();
            }
            return true;
        }
        if (ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING) {
            if (pressed) {
                penDown = true;
                RUNE_WIDGET.penDown(penX, penY);
            } else if (penDown) {
                penDown = false;
                RUNE_WIDGET.penUp();
                resolveOrderRune();
            }
            return true;
        }
        CastStage stage = ClientCastingManager.stage();
        if (stage.isDrawing()) {
            if (pressed) {
                penDown = true;
                RUNE_WIDGET.penDown(penX, penY);
            } else if (penDown) {
                penDown = false;
                RUNE_WIDGET.penUp();
                resolveRune();
            }
            return true;
        }
        // The mana meter commits on press only; the release is still swallowed.
        if (stage == CastStage.SELECTING_MANA) {
            if (pressed) {
                commitMana();
            }
            return true;
        }
        // Swallow the click for the rest of an active cast; otherwise let it through.
        return stage.isActive();
    }

    /** The compose key commits the mana meter while it is up. */
    public static void handleComposeKey() {
        syncStage();
        if (ClientCastingManager.stage() == CastStage.SELECTING_MANA) {
            commitMana();
        }
    }

    /** Cancels the composition and clears every overlay trace of it. */
    public static void cancel() {
        ClientCastingManager.cancelComposition();
        reset();
    }

    /** Drop all drawing, meter and gesture state. */
    public static void reset() {
        // Every manager is cancelled and every tracked stage is set back to idle, so the next sync
        // sees no change and keeps the pad blank until a stage really starts.
        DrawingCursor.reset();
        penDown = false;
        penX = 0;
        penY = 0;
        RUNE_WIDGET.reset();
        METER_WIDGET.reset();
        SPIRAL_METER_WIDGET.reset();
        ClientBindingManager.cancel();
        ClientOrderManager.cancel();
        ClientCastingManager.reset();
        lastStage = CastStage.IDLE;
        lastOrderStage = ClientOrderManager.Stage.IDLE;
        lastBinding = false;
        // The tint starts again from neutral rather than easing away from the last cast's colour.
        tint = NEUTRAL_TINT;
        feedback = null;
        feedbackUntilMs = 0;
    }

    /** Samples the active meter, plays the commit effect and sound, then commits the mana. */
    private static void commitMana() {
        // The meter is picked by the style read now, matching the style rendering reads, so a
        // style change between frames commits from the meter on screen.
        ManaMeterWidget.Commitment commitment = spiralMeter() ? SPIRAL_METER_WIDGET.sample() : METER_WIDGET.sample();
        class_310 client = class_310.method_1551();
        ActiveCast committing = ClientCastingManager.activeCast();
        OverlayFx.committed(client.method_22683().method_4486() / 2.0f,
                            client.method_22683().method_4502() / 2.0f,
                            78.0f, committing == null ? 0x8FC4F0 : tintFor(committing),
                            commitment.overdraw());
        // Both meters are cleared whichever was sampled, so a switched style never shows stale
        // progress.
        METER_WIDGET.reset();
        SPIRAL_METER_WIDGET.reset();
        playUi(commitment.overdraw() ? ModSounds.UI_COMMIT_OVERDRAW : ModSounds.UI_COMMIT);
        // The mana is committed after the effect and sound, then the stage is resynced so the form
        // pad opens fresh on the next frame.
        ClientCastingManager.commitMana(commitment.mana());
        syncStage();
    }

    private static void resolveRune() {
        // A stroke too short to read is dropped silently, with no rejection sound and no circle
        // change.
        if (!RUNE_WIDGET.hasUsableStroke()) {
            RUNE_WIDGET.reset();
            return;
        }

        ActiveCast drawingFor = ClientCastingManager.activeCast();
        int wake = drawingFor == null ? 0x8FC4F0 : tintFor(drawingFor);
        if (ClientCastingManager.stage() == CastStage.DRAWING_MANIPULATION) {
            RuneMatchResult match = RUNE_WIDGET.recogniseRune();
            // A command rune wins over a manipulation rune only when it matches more closely.
            RunePatternMatch command = RUNE_WIDGET.recogniseCommand();
            // Ties go to the manipulation rune; a command also wins when the rune match failed or
            // carried no rune.
            boolean commandWins = command.matched() && command.id() != null
                    && (!match.matched() || match.rune() == null || command.error() < match.error());
            if (commandWins) {
                playUi(ModSounds.UI_RUNE_ACCEPTED);
                // A command carries no rune to show.
                taken(wake, null);
                // The command runs after its effect, because a recast cancels and resets the pad
                // the effect reads from.
                runCommand(command.id());
                return;
            }
            if (match.matched() && match.rune() != null) {
                playUi(ModSounds.UI_RUNE_ACCEPTED);
                taken(match.rune().color(), match.rune());
                ClientCastingManager.selectRune(match.rune());
                syncStage();
                return;
            }
            onUnrecognised();
            return;
        }

        RunePatternMatch match = RUNE_WIDGET.recognisePattern(
                RunePatternRegistry.pool(RunePatternRegistry.Pool.FORM));
        // A form match must also name an existing form; an id with no registered form is refused
        // like an unmatched stroke.
        if (!match.matched() || match.id() == null) {
            onUnrecognised();
            return;
        }
        SpellForm form = findForm(match.id());
        if (form == null) {
            onUnrecognised();
            return;
        }

        playUi(ModSounds.UI_RUNE_ACCEPTED);
        // The accepted form is shown with the spell's rune, or none when no cast is active.
        taken(wake, drawingFor == null ? null : drawingFor.rune());
        ClientCastingManager.selectForm(form);
        syncStage();
    }

    /** Only the recast command is handled; any other command is refused. */
    private static void runCommand(class_2960 id) {
        if (CommandRunePatterns.RECAST.equals(id)) {
            // Keep the queueing mode across the recast.
            boolean queueing = ClientCastingManager.isQueueing();
            cancel();
            ClientCastingManager.recastSpell(queueing);
            return;
        }
        onUnrecognised();
    }

    /** Matches the stroke against {@link RunePatternRegistry.Pool#ORDER} and selects the summon command. */
    private static void resolveOrderRune() {
        if (!RUNE_WIDGET.hasUsableStroke()) {
            RUNE_WIDGET.reset();
            return;
        }
        RunePatternMatch match = RUNE_WIDGET.recognisePattern(
                RunePatternRegistry.pool(RunePatternRegistry.Pool.ORDER));
        // Unmatched strokes and ids naming no command are both refused.
        SummonCommand command = match.matched() ? SummonCommand.byRune(match.id()) : null;
        if (command == null) {
            onUnrecognised();
            return;
        }
        playUi(ModSounds.UI_RUNE_ACCEPTED);
        taken(0x8FC4F0, null);
        ClientOrderManager.selectCommand(command);
        syncStage();
    }

    /** A binding is matched against the runes the player knows, never the whole registry. */
    private static void resolveBindingRune() {
        if (!RUNE_WIDGET.hasUsableStroke()) {
            RUNE_WIDGET.reset();
            return;
        }
        // Only runes the player knows can be bound, whatever the full registry holds.
        RuneMatchResult match = RUNE_WIDGET.recogniseAmong(ClientRuneKnowledge.known());
        if (match.matched() && match.rune() != null) {
            playUi(ModSounds.UI_RUNE_ACCEPTED);
            taken(match.rune().color(), match.rune());
            ClientBindingManager.select(match.rune());
            syncStage();
            return;
        }
        onUnrecognised();
    }

    /** Plays the accepted-stroke effect for the current stroke and circle in the given colour. */
    private static void taken(int wake, @Nullable RuneDefinition rune) {
        OverlayFx.taken(RUNE_WIDGET.strokePoints(), RUNE_WIDGET.circleX(), RUNE_WIDGET.circleY(),
                RUNE_WIDGET.circleRadius(), wake, rune);
    }

    private static void onUnrecognised() {
        playUi(ModSounds.UI_RUNE_REJECTED);
        // The refusal effect reads the stroke before the reset below clears it.
        OverlayFx.refused(RUNE_WIDGET.strokePoints(), RUNE_WIDGET.circleX(), RUNE_WIDGET.circleY(),
                RUNE_WIDGET.circleRadius());
        RUNE_WIDGET.reset();
        // A fresh circle, seeded from the clock.
        RUNE_WIDGET.raiseCircle(System.nanoTime());
        centrePen();
        // With retries off the whole composition is cancelled, which also cancels binding and
        // ordering through reset.
        if (MoManaConfig.get().casting.retryOnFailedRune) {
            // Keep the pad open and tell the player to try again; without retries the cast is dropped.
            feedback = class_2561.method_43471("screen.mo_mana.rune_unrecognised").method_27693(" - ").method_10852(class_2561.method_43471("screen.mo_mana.retry"));
            // The retry message lasts 1.5 seconds, shorter than the 1.8 seconds given to other
            // messages.
            feedbackUntilMs = System.currentTimeMillis() + 1500;
        } else {
            cancel();
        }
    }

    @Nullable
    private static SpellForm findForm(class_2960 patternId) {
        // Linear scan; the first form whose rune id matches wins, and null means none matched.
        for (SpellForm form : SpellFormRegistry.all()) {
            if (form.runeId().equals(patternId)) {
                return form;
            }
        }
        return null;
    }

    private static long feedbackUntilMs;
    @Nullable private static class_2561 feedback;

    /** Shows a short feedback message on the overlay. */
    public static void say(class_2561 message) {
        feedback = message;
        feedbackUntilMs = System.currentTimeMillis() + 1800;
    }

    /** Plays a UI sound for the local player only. */
    private static void playUi(class_3414 sound) {
        // Pitch 1.0 at volume 0.5, played through the sound manager rather than in the world.
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(sound, 1.0f, 0.5f));
    }

    public static void render(class_332 context) {
        renderOverlay(context);
        // Overlay effects are only drawn while no screen is open.
        if (class_310.method_1551().field_1755 == null) {
            OverlayFx.render(context);
        }
    }

    private static void renderOverlay(class_332 context) {
        syncStage();
        class_310 client = class_310.method_1551();
        DrawingCursor.update(client);

        // Nothing is drawn with no player or with a screen open, though the cursor and stages are
        // still updated each frame.
        if (client.field_1724 == null || client.field_1755 != null) {
            return;
        }

        // Rune binding takes the overlay outright, so the cast meter is not drawn over it.
        if (ClientBindingManager.isBinding()) {
            renderBinding(context, client);
            return;
        }
        // Ordering summons also takes the overlay outright.
        if (ClientOrderManager.isOrdering()) {
            renderOrder(context, client);
            return;
        }

        // With no cast, the overlay only prompts when the crosshair rests on a summon.
        ActiveCast cast = ClientCastingManager.activeCast();
        if (cast == null) {
            renderOrderPrompt(context, client);
            renderFeedback(context, client.method_22683().method_4486() / 2, client.method_22683().method_4502() / 2);
            return;
        }

        int midX = client.method_22683().method_4486() / 2;
        int midY = client.method_22683().method_4502() / 2;
        RUNE_WIDGET.setBounds(boxX(client), boxY(client), DRAW_AREA_SIZE);
        METER_WIDGET.setBounds(midX - METER_WIDTH / 2, midY - 9, METER_WIDTH);
        SPIRAL_METER_WIDGET.setBounds(midX, midY,
                spiralRadius(client, MoManaConfig.get().casting.spiralMeterRadius));

        // Computed once per frame, since each call eases the shared tint one more step.
        int accent = tintFor(cast);
        switch (cast.stage()) {
            case DRAWING_MANIPULATION -> {
                RUNE_WIDGET.render(context, client.field_1772, class_2561.method_43471("screen.mo_mana.draw_manipulation"), accent);
                renderPen(context);
                RuneDrawingWidget.renderRuneReference(context, client.field_1772, midX, midY + DRAW_AREA_SIZE / 2 + 8);
            }
            case SELECTING_MANA -> {
                if (spiralMeter()) {
                    // The spiral meter is drawn without the title line above it.
                    SPIRAL_METER_WIDGET.render(context, client.field_1772, cast.rune(), accent);
                } else {
                    context.method_27534(client.field_1772, class_2561.method_43471("screen.mo_mana.commit_mana"), midX,
                            midY - 44, 0xFFFFFFFF);
                    METER_WIDGET.render(context, client.field_1772, cast.rune(), accent);
                }
            }
            case DRAWING_FORM -> {
                RUNE_WIDGET.render(context, client.field_1772, class_2561.method_43471("screen.mo_mana.draw_form"), accent);
                renderPen(context);
                renderFormReference(context, cast, accent, midX, midY);
            }
            // Other stages draw nothing here.
            default -> {
            }
        }

        // The composition line is skipped while the spiral meter is up.
        if (!spiralMeter() || cast.stage() != CastStage.SELECTING_MANA) {
            renderComposition(context, cast, midX, midY);
        }

        renderFeedback(context, midX, midY);
    }

    /**
     * While the crosshair rests on a summon, prompts for the order key and shows the summon's
     * current order.
     */
    private static void renderOrderPrompt(class_332 context, class_310 client) {
        ConjuredEntity summon = ClientOrderManager.hoveredSummon();
        if (summon == null) {
            return;
        }
        int midX = client.method_22683().method_4486() / 2;
        int midY = client.method_22683().method_4502() / 2;
        // The prompt names whatever key is currently bound to compose.
        class_2561 prompt = class_2561.method_43469("hud.mo_mana.order_prompt", MoManaKeybinds.COMPOSE.method_16007())
                .method_27692(class_124.field_1080);
        context.method_27534(client.field_1772, prompt, midX, midY + 14, 0xFFAAAAAA);
        // FOLLOW shows no status line.
        String status = switch (summon.trackedOrder()) {
            case HOLD -> "hud.mo_mana.order.hold";
            case FOCUS -> "hud.mo_mana.order.focus";
            case FOLLOW -> null;
        };
        if (status != null) {
            context.method_27534(client.field_1772, class_2561.method_43471(status).method_27692(class_124.field_1062),
                    midX, midY + 25, 0xFF55DDDD);
        }
    }

    /**
     * The binding pad, with a reference of every known rune that has a pattern.
     */
    private static void renderBinding(class_332 context, class_310 client) {
        int midX = client.method_22683().method_4486() / 2;
        int midY = client.method_22683().method_4502() / 2;
        RUNE_WIDGET.setBounds(boxX(client), boxY(client), DRAW_AREA_SIZE);
        RUNE_WIDGET.render(context, client.field_1772, class_2561.method_43471("screen.mo_mana.bind.title"), BIND_TINT);
        renderPen(context);
        // Runes already bound are labelled as bound and drawn in a muted colour.
        List<RunePattern> patterns = new ArrayList<>();
        List<class_2561> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (RuneDefinition rune : ClientRuneKnowledge.known()) {
            var pattern = rune.activePattern();
            if (pattern == null) continue;
            boolean bound = ClientRuneKnowledge.isBound(rune);
            patterns.add(pattern);
            // Bound runes stay in the reference so the list does not shift as runes are bound.
            labels.add(bound
                    ? class_2561.method_43469("screen.mo_mana.bind.bound", rune.displayName())
                    : rune.displayName());
            colors.add(bound ? 0x6A6A78 : rune.color());
        }
        RuneDrawingWidget.renderFormReference(context, client.field_1772, patterns, labels, colors, midX,
                midY + DRAW_AREA_SIZE / 2 + 6);
        context.method_27534(client.field_1772, class_2561.method_43471("screen.mo_mana.bind.hint").method_27692(class_124.field_1063),
                midX, midY - 46, 0xFF808080);
        renderFeedback(context, midX, midY);
    }

    /**
     * The summon command overlay: the drawing pad while a command is drawn, otherwise the chosen
     * command and its hint.
     */
    private static void renderOrder(class_332 context, class_310 client) {
        int midX = client.method_22683().method_4486() / 2;
        int midY = client.method_22683().method_4502() / 2;
        RUNE_WIDGET.setBounds(boxX(client), boxY(client), DRAW_AREA_SIZE);
        if (ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING) {
            RUNE_WIDGET.render(context, client.field_1772,
                    class_2561.method_43471(ClientOrderManager.allSummons()
                            ? "screen.mo_mana.draw_order_all" : "screen.mo_mana.draw_order"), ORDER_TINT);
            renderPen(context);
            renderOrderReference(context, client, midX, midY);
        } else {
            // The command is chosen; show it while its focus is selected.
            SummonCommand pending = ClientOrderManager.pending();
            // With no pending command the name is left empty rather than failing.
            context.method_27534(client.field_1772,
                    class_2561.method_43469("screen.mo_mana.select_focus",
                            pending == null ? class_2561.method_43473() : pending.displayName()),
                    midX, midY - 44, 0xFFFF9955);
            context.method_27534(client.field_1772,
                    class_2561.method_43471("screen.mo_mana.select_focus_hint").method_27692(class_124.field_1063),
                    midX, midY + 30, 0xFF808080);
        }
        renderFeedback(context, midX, midY);
    }

    /** Reference of every summon command that has a pattern, with its name. */
    private static void renderOrderReference(class_332 context, class_310 client, int midX, int midY) {
        List<RunePattern> patterns = new ArrayList<>();
        List<class_2561> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (SummonCommand command : SummonCommand.values()) {
            var pattern = RunePatternRegistry.get(command.runeId());
            if (pattern == null) continue;
            patterns.add(pattern);
            labels.add(command.displayName());
            colors.add(ORDER_TINT);   // all summon commands share the order colour
        }
        RuneDrawingWidget.renderFormReference(context, client.field_1772, patterns, labels, colors, midX,
                midY + DRAW_AREA_SIZE / 2 + 6);
    }

    /**
     * The colour of the current cast: red while queueing; otherwise the rune's colour (by the
     * selected tier once mana is committed), or the neutral tint blended toward the live guess's
     * rune by its confidence. The result is eased toward that target on every call.
     */
    private static int tintFor(ActiveCast cast) {
        if (cast.queueing()) {
            // Queueing sets the tint at once with no easing, and the later ease starts from this
            // red.
            return tint = 0xFF5555;
        }
        int target = NEUTRAL_TINT;
        RuneDefinition rune = cast.rune();
        if (rune != null) {
            // Once mana is committed, the tint follows the tier it selects.
            target = cast.stage() == CastStage.DRAWING_FORM || cast.stage() == CastStage.PREPARING
                    ? rune.color(ClientManaState.thresholds().tierFor(cast.selectedMana())) : rune.color();
        } else {
            RuneDrawingWidget.Guess guess = RUNE_WIDGET.guess();
            if (guess != null) {
                // A guess at confidence 0.5 sets the target halfway between neutral and the
                // guessed rune's colour.
                target = blend(NEUTRAL_TINT, guess.rune().color(), guess.confidence());
            }
        }
        // The tint moves 12% of the way per call, so easing speed follows how often this is
        // called, which is several times a frame.
        return tint = blend(tint, target, TINT_EASING);
    }

    /** Linear blend between two RGB colours - {@code amount} 0 keeps {@code from}, 1 reaches {@code to}. */
    private static int blend(int from, int to, float amount) {
        // The amount is clamped to 0..1, so out-of-range confidence cannot overshoot either
        // colour.
        float t = Math.max(0.0f, Math.min(1.0f, amount));
        // Blending 0x000000 toward 0xFF0000 at 0.5 gives red round(127.5) = 128, so 0x800000;
        // alpha is dropped.
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Draws the pen: its glow effect, then a filled dot while pressed or an open cross otherwise.
     */
    private static void renderPen(class_332 context) {
        ActiveCast cast = ClientCastingManager.activeCast();
        OverlayFx.pen(context, penX, penY, penDown, cast == null ? 0x8FC4F0 : tintFor(cast));

        // Rounded to whole pixels so the marker lines up with the pixel grid.
        int x = (int) Math.round(penX);
        int y = (int) Math.round(penY);
        int colour = penDown ? PEN_DOWN_COLOR : PEN_UP_COLOR;
        if (penDown) {
            edged(context, x - PEN_DOT, y - PEN_DOT, x + PEN_DOT + 1, y + PEN_DOT + 1, colour);
            return;
        }
        // Each arm runs from the reach to just short of the hole; the centre pixel and the gap
        // around it are left open.
        edged(context, x - PEN_REACH, y, x - PEN_HOLE, y + 1, colour);
        edged(context, x + PEN_HOLE + 1, y, x + PEN_REACH + 1, y + 1, colour);
        edged(context, x, y - PEN_REACH, x + 1, y - PEN_HOLE, colour);
        edged(context, x, y + PEN_HOLE + 1, x + 1, y + PEN_REACH + 1, colour);
    }

    private static void edged(class_332 context, int x1, int y1, int x2, int y2, int colour) {
        // The edge is drawn first and one pixel larger on every side, so the fill covers its
        // middle and leaves a border.
        context.method_25294(x1 - 1, y1 - 1, x2 + 1, y2 + 1, PEN_EDGE_COLOR);
        context.method_25294(x1, y1, x2, y2, colour);
    }

    /** The line above the pad naming the rune and its manipulation, plus the tier and mana once
     *  mana is committed. */
    private static void renderComposition(class_332 context, ActiveCast cast, int midX, int midY) {
        RuneDefinition rune = cast.rune();
        if (rune == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_2561 composition = class_2561.method_43473()
                .method_10852(rune.displayName().method_27661().method_27694(style -> style.method_36139(rune.color())))
                .method_10852(class_2561.method_43470("  -  ").method_27692(class_124.field_1063))
                .method_10852(rune.manipulation().verb().method_27661().method_27692(class_124.field_1080));
        // The tier and mana only show once the meter has been committed.
        if (cast.stage() == CastStage.DRAWING_FORM || cast.stage() == CastStage.PREPARING) {
            ManipulationTier tier = ClientManaState.thresholds().tierFor(cast.selectedMana());
            // The text is copied before parts are appended, so the text it was built from is left
            // unchanged.
            composition = composition.method_27661()
                    .method_10852(class_2561.method_43470(" " + tier.numeral()).method_27692(class_124.field_1076))
                    .method_10852(class_2561.method_43470("  -  " + Math.round(cast.selectedMana()) + " mana")
                            .method_27692(class_124.field_1075));
        }
        // A rune-tinted band behind the line.
        int line = midX;
        // The line sits 48 pixels above the top of the pad's centred area, above the pad title.
        int lineY = midY - DRAW_AREA_SIZE / 2 - 48;
        OverlayFx.band(context, line, lineY, client.field_1772.method_27525(composition), rune.color(), 0.22f);
        context.method_27534(client.field_1772, composition, line, lineY, 0xFFAAAAAA);
    }

    private static void renderFeedback(class_332 context, int midX, int midY) {
        // Expired feedback is cleared here, so it only lapses on a frame that reaches this point.
        if (feedback == null || System.currentTimeMillis() > feedbackUntilMs) {
            feedback = null;
            return;
        }
        // A red band behind the message.
        OverlayFx.band(context, midX, midY - 62,
                class_310.method_1551().field_1772.method_27525(feedback), 0xFF3030, 0.3f);
        context.method_27534(class_310.method_1551().field_1772, feedback, midX, midY - 62, 0xFFFF6666);
    }

    /**
     * Reference of every spell form that has a pattern, with its name, in the cast's accent colour.
     */
    private static void renderFormReference(class_332 context, ActiveCast cast, int accent, int midX, int midY) {
        cast.rune();
        List<RunePattern> patterns = new ArrayList<>();
        List<class_2561> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (SpellForm form : SpellFormRegistry.all()) {
            var pattern = RunePatternRegistry.get(form.runeId());
            if (pattern == null) continue;   // forms without a pattern are skipped
            patterns.add(pattern);
            labels.add(form.displayName());
            colors.add(accent);
        }
        RuneDrawingWidget.renderFormReference(context, class_310.method_1551().field_1772,
                patterns, labels, colors, midX, midY + DRAW_AREA_SIZE / 2 + 6);
    }
}
