package com.midadex.guardians.boss.champion.brain;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.combat.ActionRunner;
import com.midadex.guardians.boss.champion.combat.AttackPhase;
import com.midadex.guardians.boss.champion.combat.CombatAction;
import com.midadex.guardians.boss.champion.combat.CombatDebug;
import com.midadex.guardians.boss.champion.combat.GroundLocomotion;
import com.midadex.guardians.boss.champion.combat.SlashVisual;
import com.midadex.guardians.boss.champion.combat.TrackingMode;
import com.midadex.guardians.boss.champion.combat.geometry.AttackFrame;
import com.midadex.guardians.boss.champion.combat.geometry.AttackGeometry;
import com.midadex.guardians.boss.champion.combat.geometry.AttackVolume;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_5575;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Shared control surface for every brain: stance and combat-state layering,
 * the combat stimulus, the entity's single action runner and locomotion
 * layer, the shared ability-cooldown registry, and the arc and volume
 * damage primitives. A concrete brain contributes only its own state machine;
 * everything below is style-agnostic.
 */
public abstract class MobBrain {
    protected final ChampionEntity entity;
    public final AIStimulus stimulus;
    public final AbilityCooldownRegistry cooldowns;
    public final GroundLocomotion locomotion;
    public final ActionRunner actions;

    protected BrainState currentStance;
    protected BrainState currentCombatState;

    @Nullable
    private CombatAction chainNext;

    /**
     * Both countdowns start at 0, so both layers are evaluated on the first tick.
     */
    private int stanceEvalCountdown = 0;
    private int combatStateEvalCountdown = 0;

    /**
     * Each phase transition fires at most once per brain. The set is never cleared, so its
     * lock-outs last for the brain's lifetime.
     */
    private final Set<PhaseTransition> firedTransitions = new HashSet<>();
    private List<PhaseTransition> phaseTransitions;

    /** The registry and locomotion layer are the champion's single ones,
     * shared through the ChampionBrain so every style sees one set of ability
     * cooldowns and one body's footing. */
    protected MobBrain(ChampionEntity entity, BrainState initialStance, BrainState initialCombatState,
                       ChampionBrain shared) {
        this.entity = entity;
        this.currentStance = initialStance;
        this.currentCombatState = initialCombatState;
        // createStimulus runs during superclass construction, before subclass field initialisers.
        // An override must not rely on subclass fields.
        this.stimulus = createStimulus();
        this.locomotion = shared.locomotion;
        this.actions = shared.actions;
        this.cooldowns = shared.cooldowns;
    }

    // Abstract methods for subclasses to implement

    protected abstract AIStimulus createStimulus();

    protected abstract List<Transition> stanceTransitions();

    protected abstract List<Transition> combatStateTransitions();

    protected abstract List<PhaseTransition> definePhaseTransitions();

    protected abstract void executeCurrentCombatState();

    // Public API

    public void tick() {
        // Brains tick on the server only.
        if (entity.method_37908().method_8608()) return;

        // The registry ticks even mid-action: cooldowns run in parallel with
        // whatever the body is doing.
        cooldowns.tick();
        stimulus.refresh();
        checkPhaseTransitions();

        // The locomotion arbiter opens its tick, the action runner advances
        // the current action, then the brain executes its state.
        locomotion.beginTick();
        actions.tick();
        // This is set after actions.tick, so an action that finishes this tick clears the flag at
        // once.
        entity.performing = actions.isBusy();
        applyActionTracking();

        // Stance transitions are evaluated every 10 ticks and combat-state
        // transitions every 2, both even while an action is running.
        if (--stanceEvalCountdown <= 0) {
            stanceEvalCountdown = 10;
            evaluateLayer(stanceTransitions(), true);
        }

        if (--combatStateEvalCountdown <= 0) {
            combatStateEvalCountdown = 2;
            evaluateLayer(combatStateTransitions(), false);
        }

        // The state runs between beginTick and endTick, so its movement requests go through this
        // tick's arbitration.
        executeCurrentCombatState();
        locomotion.endTick();

        CombatDebug.verify(entity, locomotion, actions);
    }

    /** Turns toward the target while an action runs, unless its tracking
     * mode is LOCKED. */
    private void applyActionTracking() {
        if (!actions.isBusy()) {
            return;
        }
        class_1309 target = entity.method_5968();
        if (target == null) {
            return;
        }
        TrackingMode tracking = actions.tracking();
        if (tracking != TrackingMode.LOCKED) {
            locomotion.faceTarget(target, tracking.degreesPerTick());
        }
    }

    // --- action playback (called by style brains) ----------------------

    /**
     * Claims the single action slot for one of the entity's actions if ready.
     * Returns whether it started. The action's cooldown is charged at start in
     * the registry shared by every style, scaled by {@code cooldownScale} and
     * reduced by the champion's cooldown coefficient.
     */
    protected boolean startAction(CombatAction action) {
        return startAction(action, 1.0);
    }

    protected boolean startAction(CombatAction action, double cooldownScale) {
        // A busy slot or an ability still on cooldown rejects the start without charging anything.
        if (actions.isBusy() || !cooldowns.isReady(action.id())) {
            return false;
        }
        CombatDebug.verifyAction(action);
        // If the runner refuses the action, no cooldown is charged and onActionStarted does not
        // fire.
        if (!actions.start(action, entity.method_5968())) {
            return false;
        }
        int base = (int) (action.cooldownTicks() * cooldownScale);
        // Each unit of cooldown coefficient removes 40% of the base; the
        // result never drops below one tick.
        int ticks = Math.max(1, base - (int) (base * entity.getCooldownCoeff() * 0.4));
        cooldowns.trigger(action.id(), ticks);
        onActionStarted(action);
        return true;
    }

    /** Starts an action without checking its cooldown; the cooldown is still charged. */
    protected boolean forceAction(CombatAction action) {
        if (actions.isBusy()) {
            return false;
        }
        CombatDebug.verifyAction(action);
        if (!actions.start(action, entity.method_5968())) {
            return false;
        }
        // Forced starts charge the raw cooldown, without scale or coefficient.
        cooldowns.trigger(action.id(), Math.max(1, action.cooldownTicks()));
        onActionStarted(action);
        return true;
    }

    /** Queues a follow-up action for tryChain to start once the action slot
     * is free; null clears it. */
    protected void chain(@Nullable CombatAction action) {
        chainNext = action;
    }

    /** Consumes the queued follow-up if one is pending and the slot is free. */
    protected boolean tryChain() {
        if (chainNext == null || actions.isBusy()) {
            return false;
        }
        CombatAction next = chainNext;
        // The chain is cleared before the start, so a refused start drops the follow-up instead of
        // retrying it every tick.
        chainNext = null;
        return forceAction(next);
    }

    protected boolean hasChain() {
        return chainNext != null;
    }

    /** True while the running action owns movement. */
    protected boolean actionOwnsMovement() {
        return actions.ownsMovement();
    }

    /** True while the running action is in its recovery phase. */
    protected boolean inRecovery() {
        return actions.phase() == AttackPhase.RECOVERY;
    }

    /** Brain-specific hook fired when an action starts (animation, etc.). */
    protected void onActionStarted(CombatAction action) {
        entity.performing = true;
    }

    public void onKnockback() {
        locomotion.notifyExternalImpulse(4);
    }

    // Private implementation

    private void evaluateLayer(List<Transition> transitions, boolean isStance) {
        BrainState current = isStance ? currentStance : currentCombatState;
        // A null from matches any state, and locked-out targets are skipped. The highest-priority
        // passing transition wins. With no match, the state stays as it is.
        transitions.stream()
                .filter(t -> t.from() == null || t.from().equals(current))
                .filter(t -> !isLockedOut(t.to()))
                .filter(t -> t.condition().test(stimulus))
                .max(Comparator.comparingInt(Transition::priority))
                .ifPresent(t -> {
                    if (isStance) setStance(t.to());
                    else setCombatState(t.to());
                });
    }

    private boolean isLockedOut(BrainState state) {
        for (PhaseTransition pt : firedTransitions) {
            // Lock-outs from all fired phase transitions add up.
            if (pt.lockedOutStates().contains(state)) {
                return true;
            }
        }
        return false;
    }

    private void checkPhaseTransitions() {
        // The max(1, ...) guard avoids dividing by a zero max health.
        float hpPct = entity.method_6032() / Math.max(1f, entity.method_6063());
        // The list is built once on first use, outside the constructor, so the override can read
        // subclass state. List.copyOf makes it immutable and rejects null elements.
        if (phaseTransitions == null) phaseTransitions = List.copyOf(definePhaseTransitions());

        for (PhaseTransition pt : phaseTransitions) {
            if (firedTransitions.contains(pt)) continue;
            if (pt.isTriggered(hpPct)) {
                firedTransitions.add(pt);
                // The forced stance bypasses the lock-out filter that applies to ordinary
                // transitions.
                setStance(pt.forcedStance());
                if (pt.onEnter() != null) pt.onEnter().run();
                // At most one phase transition fires per tick. If health falls past two thresholds
                // at once, the second fires on the next tick.
                break;
            }
        }
    }

    protected void setStance(BrainState newStance) {
        // Setting the current stance again fires no exit or enter hooks.
        if (!newStance.equals(currentStance)) {
            onStanceExit(currentStance);
            currentStance = newStance;
            onStanceEnter(newStance);
        }
    }

    protected void setCombatState(BrainState newState) {
        if (!newState.equals(currentCombatState)) {
            onCombatStateExit(currentCombatState);
            currentCombatState = newState;
            onCombatStateEnter(newState);
        }
    }

    // Hooks for state lifecycle

    protected void onStanceEnter(BrainState stance) {}

    protected void onStanceExit(BrainState stance) {}

    protected void onCombatStateEnter(BrainState state) {}

    protected void onCombatStateExit(BrainState state) {}

    // Hooks for external events

    public void onTargetLost() {
        // Stop the action, drop committed movement, then hand the body back to navigation. The
        // chain is cleared so nothing restarts on the next tick.
        actions.cancel();
        locomotion.cancelCommitted();
        locomotion.releaseToNavigation();
        chain(null);
        entity.performing = false;
    }

    public void onDamageTaken(float amount) {
        stimulus.notifyDamage(amount);
    }

    public BrainState getCurrentStance() {
        return currentStance;
    }

    public BrainState getCurrentCombatState() {
        return currentCombatState;
    }

    // --- arc-damage primitive (forward-cone melee) ------------------------

    /**
     * Damages every living entity within `range` of the champion whose
     * direction falls inside a forward cone of the given half-angle (degrees),
     * dealing the champion's attack damage. The cone test is the dot product
     * of the facing vector and the champion-to-target direction.
     *
     * @param primaryTarget the locked target, excluded so it isn't double-hit
     * @param halfAngleDeg  cone half-angle in degrees
     * @param range         max hit distance in blocks
     */
    protected void performArcDamage(class_1309 primaryTarget, float halfAngleDeg, float range) {
        performArcDamage(primaryTarget, halfAngleDeg, range, entity.method_5720(), 1.0f);
    }

    /**
     * Arc damage using an explicit cone direction. A near-vertical direction
     * (|horizontal| ~ 0) falls back to the facing so the cone never
     * degenerates. {@code damageScale} multiplies the champion's attack damage.
     */
    protected void performArcDamage(class_1309 primaryTarget, float halfAngleDeg, float range, class_243 forward, float damageScale) {
        if (entity.method_37908().method_8608()) return;

        float damage = (float) entity.method_45325(class_5134.field_23721) * damageScale;
        double cosHalfAngle = Math.cos(Math.toRadians(halfAngleDeg));
        // The cone axis is flattened to the horizontal. The facing fallback is used as returned,
        // pitch included.
        class_243 centre = forward.method_37268() < 1.0E-6
                ? entity.method_5720()
                : new class_243(forward.field_1352, 0, forward.field_1350).method_1029();

        // The inflated box is only a broad phase. Exact distance and the cone test decide each
        // hit, and the primary target is always skipped.
        entity.method_37908()
                .method_18023(
                        class_5575.method_31795(class_1309.class),
                        entity.method_5829().method_1014(range),
                        t -> t != entity
                                && t != primaryTarget
                                && entity.canHarm(t)
                                && entity.method_5739(t) <= range
                                && centre.method_1026(t.method_19538().method_1020(entity.method_19538()).method_1029()) >= cosHalfAngle)
                .forEach(t -> t.method_5643(entity.method_48923().method_48812(entity), damage));
    }

    /**
     * Attacks the primary target normally when it is within reach, then
     * deals arc damage to everything else inside the cone.
     */
    protected void meleeStrike(@Nullable class_1309 primary, float halfAngleDeg, float range, class_243 forward) {
        if (entity.method_37908().method_8608()) return;
        // The primary gets 0.75 extra reach, and only through this normal attack. The arc below
        // excludes it even when it is out of reach.
        if (primary != null && entity.method_5739(primary) <= range + 0.75f) {
            entity.method_6121(primary);
        }
        performArcDamage(primary, halfAngleDeg, range, forward, 1.0f);
    }

    /** Damages every harmable entity the volume holds, knocks the damaged ones
     * back from the volume's origin and emits the slash particles. */
    protected void strikeVolume(AttackVolume volume, float damageScale, double knockback, @Nullable SlashVisual slash) {
        // Only a server world can apply damage and send particles.
        if (!(entity.method_37908() instanceof class_3218 world)) {
            return;
        }
        AttackFrame owner = AttackGeometry.capture(volume, entity, false, 0.0f);
        class_238 area = AttackGeometry.bounds(volume, owner, null);
        float damage = (float) entity.method_45325(class_5134.field_23721) * damageScale;
        for (class_1309 target : world.method_8390(class_1309.class, area, entity::canHarm)) {
            if (AttackGeometry.hits(volume, owner, 0.0f, 1.0f, target.method_5829(), null)) {
                // Knockback needs damage that actually landed and a positive strength.
                if (target.method_5643(entity.method_48923().method_48812(entity), damage) && knockback > 0.0) {
                    class_243 push = target.method_19538().method_1020(owner.origin());
                    // A target directly above or below the origin has no horizontal push direction
                    // and gets no knockback.
                    if (push.method_37268() > 1.0E-6) {
                        push = new class_243(push.field_1352, 0, push.field_1350).method_1029();
                        // The components are negated because this call pushes opposite the given
                        // direction, so the target moves away from the volume's origin.
                        target.method_6005(knockback, -push.field_1352, -push.field_1350);
                    }
                }
            }
        }
        if (slash != null && slash.perTick() > 0) {
            class_5819 random = entity.method_59922();
            for (int i = 0; i < slash.perTick(); i++) {
                // perTick samples are spawned per strike call, each with its own random position
                // and velocity from the volume.
                AttackGeometry.Sample sample = AttackGeometry.sample(volume, owner, 0.0f, 1.0f, random, slash.speed(), slash.scatter());
                world.method_14199(slash.particle(), sample.position().field_1352, sample.position().field_1351, sample.position().field_1350,
                        0, sample.velocity().field_1352, sample.velocity().field_1351, sample.velocity().field_1350, 1.0);
            }
        }
    }

}
