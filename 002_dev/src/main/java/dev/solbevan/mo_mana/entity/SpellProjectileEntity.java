/*
 * A spell-carrying entity that flies under its own gravity and drag, finds collisions on the
 * server and applies its rune's manipulation to whatever it strikes. The same entity can also act
 * as a piercing, homing, tracking, chaining, embedding, impaling, wave, Annihilator beam or
 * crackling lance shot, chosen by setters called after create or configure. State that clients
 * read goes into tracked data entries registered in method_5693 and refreshed by
 * syncTrackedIdentity, so getters such as rune(), tier() and power() read those copies rather than
 * the plain fields. The per-tick update checks modes in a fixed priority (pinned, crackling,
 * pending embed host, embedded, spent beam, then ordinary flight), and hits go through
 * method_7488, which builds a SpellContext with contextAt and then picks one outcome: embed,
 * impale, pass through, pierce, linger or end. Every mode's fields are written to NBT and read
 * back, so a saved shot resumes in the same state.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.CracklingLance;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellExplosions;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_4051;
import net.minecraft.class_5134;
import net.minecraft.class_8153;

import org.jetbrains.annotations.Nullable;

public class SpellProjectileEntity extends class_1676 {
    /**
     * Tracked entries mirrored to clients; each key declared here gets its default value in
     * method_5693. Rune and form travel as identifier strings and are parsed back in rune(), and
     * each serializer matches the key's Java type parameter.
     */
    private static final class_2940<String> RUNE = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13326);
    private static final class_2940<String> FORM = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13326);
    private static final class_2940<Float> COMMITTED_MANA = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    /**
     * Float copy of the power field; power() reads it, so values read through it lose double
     * precision, while server-side damage math uses the power field itself.
     */
    private static final class_2940<Float> POWER = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    private static final class_2940<Integer> TIER = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13327);
    /**
     * Network id of the host this shot is lodged in. 0 means not embedded, which is the value
     * isEmbedded and embeddedHost test for.
     */
    private static final class_2940<Integer> EMBEDDED_TARGET = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13327);
    /**
     * Width of the wave wall. Any value above 0 turns the shot into a wave, which also makes
     * method_26958 reject every entity so the wave never collides.
     */
    private static final class_2940<Float> WAVE_WIDTH = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    private static final class_2940<Boolean> ANNIHILATOR = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> ANNIHILATOR_SPENT = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13323);
    private static final class_2940<Float> ANNIHILATOR_BEAM_LENGTH = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    /**
     * Value of field_6012 when the beam froze; annihilatorBeamAlpha measures the fade from this
     * tick.
     */
    private static final class_2940<Integer> ANNIHILATOR_LINGER_START = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13327);
    /**
     * Direction stored as three floats, shared by the Annihilator beam, the crackling lance and
     * the impaling shaft through setFacing; the default is (0, 0, 1).
     */
    private static final class_2940<Float> ANNIHILATOR_DIRECTION_X = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    private static final class_2940<Float> ANNIHILATOR_DIRECTION_Y = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    private static final class_2940<Float> ANNIHILATOR_DIRECTION_Z = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    private static final class_2940<Boolean> CRACKLING = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13323);
    /**
     * Seed handed to CracklingLance.branches in discharge; keeping it in tracked data means
     * cracklingSeed() returns the same value on either side.
     */
    private static final class_2940<Integer> CRACKLING_SEED = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13327);
    private static final class_2940<Float> CRACKLING_LENGTH = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13320);
    /**
     * Value of field_6012 at discharge; cracklingAlpha fades from it.
     */
    private static final class_2940<Integer> CRACKLING_START = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13327);
    /**
     * Set by plant; while true the tick does nothing but tickPinned.
     */
    private static final class_2940<Boolean> PINNED = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> GROUND_SPIKE = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13323);

    /**
     * Tracked copy of the meteor field. setMeteor and the NBT load write both, impact logic reads
     * the field and isMeteor reads this copy.
     */
    private static final class_2940<Boolean> METEOR = class_2945.method_12791(SpellProjectileEntity.class, class_2943.field_13323);

    /**
     * Half-size of the homing search box around the shot, in blocks, and the range passed to the
     * targeting predicate.
     */
    private static final double HOMING_RANGE = 20.0;
    /**
     * Share of each homing tick's new heading that points at the target: the normalized velocity
     * is weighted 0.78 and the target direction 0.22 before both are renormalized.
     */
    private static final double HOMING_TURN = 0.22;
    private class_2960 runeId = RuneDefinitions.PROJECT.id();
    private class_2960 formId = SpellForms.PROJECTILE.id();
    /**
     * Each embed pulse applies 35% of the shot's power; power 10 gives 3.5 per pulse.
     */
    private static final double EMBED_PULSE_SHARE = 0.35;
    /**
     * Floor for the pulse interval; setEmbed and the NBT load both clamp to it, so a requested
     * interval of 2 becomes 4.
     */
    private static final int MIN_EMBED_PULSE_TICKS = 4;
    /**
     * Multiplier applied once per chain jump, compounding: the first jump gets 0.75 of power, the
     * second 0.5625, the third about 0.42.
     */
    private static final double CHAIN_FALLOFF = 0.75;
    /**
     * The carried caster's velocity is set to 92% of the shot's velocity each tick.
     */
    private static final double CARRY_SPEED_SHARE = 0.92;
    /**
     * Horizontal push given to wave victims along the flight direction, with WAVE_LIFT added as
     * the vertical component.
     */
    private static final double WAVE_CARRY = 0.55;
    private static final double WAVE_LIFT = 0.28;
    private static final double WAVE_HEIGHT = 2.0;
    /**
     * Wet ground is laid on every third sweep tick.
     */
    private static final int WAVE_TRAIL_INTERVAL = 3;
    /**
     * Fed into the SpellComposition that contextAt rebuilds for each context.
     */
    private double committedMana;
    private ManipulationTier tier = ManipulationTier.I;
    private boolean carriesCaster;
    /**
     * UUIDs of entities the wave has already affected, so each is hit and pushed once per wave.
     */
    private final Set<UUID> swept = new HashSet<>();
    private int sinceTrail;
    private int chainJumps;
    /**
     * Radius of the search around the current chain link; 6.0 is also the load default when the
     * key is absent.
     */
    private double chainRange = 6.0;
    /**
     * Embed length handed to embedRemaining when a hit lodges the shot; 0 disables embedding.
     */
    private int embedTicks;
    private int embedPulseTicks = MIN_EMBED_PULSE_TICKS;
    /**
     * Counts down while embedded or waiting for a saved host; the shot is removed at 0.
     */
    private int embedRemaining;
    private int sinceEmbedPulse;
    /**
     * Host UUID read from NBT. EMBEDDED_TARGET holds a numeric network id, so the UUID waits here
     * until the tick can find the host and switch to its id.
     */
    private @Nullable UUID embedHostUuid;
    private double power = 1.0;
    private double impactRadius = 1.5;
    /**
     * Subtracted from vertical velocity each flight tick, after the 0.99 drag.
     */
    private double gravity = 0.03;
    /**
     * Flight length in ticks; the NBT load replaces values of 0 or less with 120.
     */
    private int lifetimeTicks = 120;
    private int ticksAlive;
    /**
     * Entity hits left that pass through instead of ending the shot; each one consumes a charge.
     */
    private int pierceRemaining;
    private boolean homing;

    /**
     * UUID of the tracked entity, looked up again each tick so a dead or missing target ends the
     * lock.
     */
    private @Nullable UUID trackTarget;

    /**
     * Ticks of lock left; the tick calls followTrackedTarget only while this is above 0.
     */
    private int trackRemaining;

    /**
     * Initial lock length, floored to 1; it is saved and restored with the other tracking fields.
     */
    private int trackTotal;

    /**
     * Speed that each tracked tick rescales the velocity to; a value of 0 or less ends the lock at
     * once.
     */
    private double trackSpeed;

    /**
     * Position when the lock began, used to measure how far the shot has travelled.
     */
    private class_243 trackOrigin = class_243.field_1353;

    /**
     * Straight-line distance at lock time from the shot to a point a third of the way up the
     * target.
     */
    private double trackDistance;

    /**
     * The lock releases after two thirds of trackDistance has been covered; a 30-block distance
     * releases after 20 blocks.
     */
    private static final double TRACK_RELEASE_SHARE = 2.0 / 3.0;

    /** Explosion strength when this shot detonates; 0 = none. */
    private float explosionPower;

    /** When true the shot skewers living targets and carries them as passengers. */
    private boolean impaling;

    /** Ticks the shaft has been nailed down; -1 while it is still airborne. */
    private int pinnedTicks = -1;

    /** Meteor style: on impact it adds a brief fire burst on top of the manipulation. */
    private boolean meteor;

    /** Where an Annihilator beam was fired — the start of its falloff ramp. */
    @Nullable
    private class_243 annihilatorOrigin;
    /** Ticks since an Annihilator beam started its lingering disintegration visual. */
    private int annihilatorLingerTicks;

    /** Ticks a spent beam lingers, and the beam's maximum range used to normalize its falloff. */
    public static final int ANNIHILATOR_LINGER_DURATION = 10;
    /**
     * Distance at which the falloff in beamFalloff reaches its floor.
     */
    public static final double ANNIHILATOR_RANGE = 96.0;

    /** True after a lance has discharged its forked lightning and entered its short afterglow. */
    private boolean cracklingSpent;
    /**
     * Fade length used by cracklingAlpha; CRACKLING_RANGE caps how far the discharge ray reaches
     * before terrain shortens it.
     */
    public static final int CRACKLING_LINGER_DURATION = 11;
    public static final double CRACKLING_RANGE = 40.0;
    public static final double CRACKLING_SPREAD = 6.0;

    /** Entities this shaft has already passed through, so it strikes each only once. */
    private final Set<UUID> struck = new HashSet<>();

    /**
     * Used by create and skewer; all other defaults come from the field initializers and
     * method_5693.
     */
    public SpellProjectileEntity(class_1299<? extends SpellProjectileEntity> type, class_1937 world) {
        super(type, world);
    }

    public static SpellProjectileEntity create(class_3218 world, class_1309 caster,
                                               RuneDefinition rune, double power, double impactRadius) {
        SpellProjectileEntity projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
        projectile.method_7432(caster);
        projectile.runeId = rune.id();
        projectile.power = power;
        projectile.impactRadius = impactRadius;
        projectile.syncTrackedIdentity();
        return projectile;
    }

    /**
     * Replaces rune, form, mana and tier from the composition plus the physics values. Gravity and
     * lifetime exist only in fields, while the identity values are re-published through
     * syncTrackedIdentity.
     */
    public void configure(SpellComposition composition, double power, double impactRadius,
                          double gravity, int lifetimeTicks) {
        runeId = composition.manipulationRune().id();
        formId = composition.form().id();
        committedMana = composition.committedMana();
        tier = composition.tier();
        this.power = power;
        this.impactRadius = impactRadius;
        this.gravity = gravity;
        this.lifetimeTicks = lifetimeTicks;
        syncTrackedIdentity();
    }

    public @Nullable RuneDefinition rune() {
        // Reads the tracked string so the lookup works on either side. A string that does not
        // parse, or a parsed id that migrateLegacy cannot resolve, falls through to the registry
        // lookup of the runeId field.
        class_2960 trackedRuneId = class_2960.method_12829(field_6011.method_12789(RUNE));
        if (trackedRuneId != null) {
            RuneDefinition migrated = RuneDefinitions.migrateLegacy(trackedRuneId);
            if (migrated != null) return migrated;
        }
        return RuneDefinitionRegistry.get(runeId);
    }

    public @Nullable ManaManipulation manipulation() {
        RuneDefinition rune = rune();
        return rune == null ? null : rune.manipulation();
    }

    /**
     * Tracked float, so it matches the value published by syncTrackedIdentity and not later
     * changes to the power field.
     */
    public double power() { return field_6011.method_12789(POWER); }

    public ManipulationTier tier() {
        // Clamps the tracked ordinal into the enum's range: with three tiers, 7 maps to index 2
        // and -1 to index 0.
        return ManipulationTier.values()[Math.max(0, Math.min(ManipulationTier.values().length - 1, field_6011.method_12789(TIER)))];
    }

    public int color() {
        RuneDefinition rune = rune();
        // Uses a fixed fallback color when no rune resolves; otherwise the rune's color for the
        // tracked tier.
        return rune == null ? 0xE86AF0 : rune.color(tier());
    }

    public boolean isAnnihilator() {
        return field_6011.method_12789(ANNIHILATOR);
    }

    public boolean isAnnihilatorSpent() {
        return field_6011.method_12789(ANNIHILATOR_SPENT);
    }

    public float annihilatorBeamLength() {
        return field_6011.method_12789(ANNIHILATOR_BEAM_LENGTH);
    }

    /**
     * The one direction shared by every mode; setFacing writes the same three entries.
     */
    public class_243 facing() {
        return annihilatorDirection();
    }

    public class_243 annihilatorDirection() {
        class_243 direction = new class_243(
                field_6011.method_12789(ANNIHILATOR_DIRECTION_X),
                field_6011.method_12789(ANNIHILATOR_DIRECTION_Y),
                field_6011.method_12789(ANNIHILATOR_DIRECTION_Z)
        );
        // A squared length under 1e-6 counts as zero and yields +Z, the same value as the
        // registered default, so callers never get a zero vector.
        return direction.method_1027() < 1.0E-6 ? new class_243(0.0, 0.0, 1.0) : direction.method_1029();
    }

    public float annihilatorBeamAlpha(float tickDelta) {
        // An unspent beam is fully opaque; once spent it fades linearly over
        // ANNIHILATOR_LINGER_DURATION ticks.
        if (!isAnnihilatorSpent()) return 1.0f;
        // Example: 5 ticks after the linger start with tickDelta 0.5, age is 5.5 and alpha is 1 -
        // 5.5/10 = 0.45; from 10 ticks on it stays at 0.
        float age = field_6012 + tickDelta - field_6011.method_12789(ANNIHILATOR_LINGER_START);
        return Math.max(0.0f, 1.0f - age / ANNIHILATOR_LINGER_DURATION);
    }

    /**
     * Sets only the tracked flag; the beam origin is captured on the first flight tick afterwards.
     */
    public void setAnnihilator(boolean value) {
        field_6011.method_12778(ANNIHILATOR, value);
    }

    /**
     * Marks the shot so its next server tick discharges instead of flying; the direction is
     * normalized by setFacing.
     */
    public void setCracklingLance(class_243 direction, int seed) {
        field_6011.method_12778(CRACKLING, true);
        field_6011.method_12778(CRACKLING_SEED, seed);
        setFacing(direction);
    }

    public boolean isCracklingLance() {
        return field_6011.method_12789(CRACKLING);
    }

    public int cracklingSeed() {
        return field_6011.method_12789(CRACKLING_SEED);
    }

    public float cracklingLength() {
        return field_6011.method_12789(CRACKLING_LENGTH);
    }

    public float cracklingAlpha(float tickDelta) {
        // Fade is quadratic: age 5.5 gives fraction 0.5 and alpha 1 - 0.25 = 0.75, age 11 gives 0.
        // A negative age, from a start tick later than field_6012, stays at 1.
        float age = field_6012 + tickDelta - field_6011.method_12789(CRACKLING_START);
        if (age < 0.0f) return 1.0f;
        float fraction = age / CRACKLING_LINGER_DURATION;
        return Math.max(0.0f, Math.min(1.0f, 1.0f - fraction * fraction));
    }

    public void setFacing(class_243 direction) {
        setAnnihilatorDirection(direction);
    }

    /**
     * Normalizes before storing so every reader gets a unit vector; a degenerate input stores +Z.
     */
    public void setAnnihilatorDirection(class_243 direction) {
        class_243 normalized = direction.method_1027() < 1.0E-6
                ? new class_243(0.0, 0.0, 1.0)
                : direction.method_1029();
        field_6011.method_12778(ANNIHILATOR_DIRECTION_X, (float) normalized.field_1352);
        field_6011.method_12778(ANNIHILATOR_DIRECTION_Y, (float) normalized.field_1351);
        field_6011.method_12778(ANNIHILATOR_DIRECTION_Z, (float) normalized.field_1350);
    }

    public void setPierce(int charges) {
        // Negative charges clamp to 0; method_7488 spends one charge per entity passed.
        pierceRemaining = Math.max(0, charges);
    }

    /** Override the radius of the impact area (defaults to the radius set at launch). */
    public void setImpactRadius(double impactRadius) {
        this.impactRadius = Math.max(0.0, impactRadius);
    }

    /**
     * Steer toward the target for a limited number of ticks, blending the heading
     * more strongly toward it as the lock runs out. The lock is released once two
     * thirds of the initial distance have been covered.
     */
    public void trackTarget(class_1297 target, int ticks, double speed) {
        // Only the UUID is kept; followTrackedTarget resolves it through the server world each
        // tick.
        trackTarget = target.method_5667();
        // A value of 0 or less leaves tracking off, because the tick only steers while
        // trackRemaining is above 0.
        trackRemaining = ticks;
        trackTotal = Math.max(1, ticks);
        trackSpeed = speed;
        trackOrigin = method_19538();
        // Measured to a point a third of the way up the target, the same height
        // followTrackedTarget aims at.
        trackDistance = method_19538().method_1022(target.method_19538()
                .method_1031(0.0, target.method_17682() / 3.0, 0.0));
    }

    private void followTrackedTarget(class_3218 world) {
        class_1297 target = trackTarget == null ? null : world.method_14190(trackTarget);
        // The lock ends for good when the target cannot be found, is no longer alive, or no
        // positive speed was given.
        if (target == null || !target.method_5805() || trackSpeed <= 0.0) {
            trackRemaining = 0; // target is gone — go fly true from here
            return;
        }
        // Compares straight-line travel since lock-on with two thirds of the starting distance.
        if (trackOrigin.method_1022(method_19538()) >= trackDistance * TRACK_RELEASE_SHARE) {
            trackRemaining = 0; // closed enough distance; release it
            return;
        }

        // Blend is 1/remaining, so with 5 ticks left the weights run 0.2, 0.25, 0.33, 0.5 and then
        // 1.0, pointing straight at the target on the last tick. The caller only runs this when
        // trackRemaining is above 0, so there is no division by zero.
        double targetBlend = 1.0 / trackRemaining;
        --trackRemaining;
        double horizontalDistance = Math.sqrt(
                (target.method_23317() - method_23317()) * (target.method_23317() - method_23317())
                        + (target.method_23321() - method_23321()) * (target.method_23321() - method_23321()));
        // Aim lift compensates for gravity over the horizontal flight: n ticks of drop sum to
        // g·n(n+1)/2, ignoring drag. Example: 12 blocks at speed 1.5 is 8 ticks, and with gravity
        // 0.03 the drop is 0.03·8·9/2 = 1.08, then scaled by the config factor.
        double flightTicks = horizontalDistance / trackSpeed;
        double gravityDrop = gravity * flightTicks * (flightTicks + 1.0) / 2.0;
        double aimLift = gravityDrop * MoManaConfig.get().casting.trackingDropCompensation;
        class_243 toTarget = new class_243(
                target.method_23317() - method_23317(),
                target.method_23323(1.0 / 3.0) - method_23318() + aimLift,
                target.method_23321() - method_23321()
        );
        // Already on the aim point; keeps the current velocity this tick.
        if (toTarget.method_1027() < 1.0E-6) return;

        // A stationary shot takes the target direction as its current heading, so the blend still
        // has a direction.
        class_243 current = method_18798().method_1027() < 1.0E-6
                ? toTarget.method_1029()
                : method_18798().method_1029();
        // The blended heading is renormalized and rescaled to exactly trackSpeed.
        method_18799(current.method_1021(1.0 - targetBlend)
                .method_1019(toTarget.method_1029().method_1021(targetBlend))
                .method_1029().method_1021(trackSpeed));
        // Sets field_6037 after changing velocity, as carryCaster and sweep do for the entities
        // they move.
        field_6037 = true;
    }

    public void setHoming(boolean value) { homing = value; }

    public void setCarriesCaster(boolean carries) { carriesCaster = carries; }

    /** Turn this shot into a wide wall that rides its own flight. */
    public void setWave(double width) { field_6011.method_12778(WAVE_WIDTH, (float) Math.max(0.0, width)); }

    public float waveWidth() { return field_6011.method_12789(WAVE_WIDTH); }

    /**
     * Only a positive width counts; setWave clamps negative widths to 0.
     */
    public boolean isWave() { return waveWidth() > 0.0f; }

    /** After an entity hit, jump to nearby living targets. */
    public void setChain(int jumps, double range) {
        // Negative counts and ranges clamp to 0; chainJumps of 0 disables chaining in method_7488.
        chainJumps = Math.max(0, jumps);
        chainRange = Math.max(0.0, range);
    }

    /** Lodge in the struck body and pulse the effect periodically. */
    public void setEmbed(int ticks, int pulseInterval) {
        // ticks of 0 disables embedding; the interval is raised to at least MIN_EMBED_PULSE_TICKS.
        embedTicks = Math.max(0, ticks);
        embedPulseTicks = Math.max(MIN_EMBED_PULSE_TICKS, pulseInterval);
    }

    /**
     * Reads tracked data, so it is true on clients as well.
     */
    public boolean isEmbedded() { return field_6011.method_12789(EMBEDDED_TARGET) != 0; }

    private @Nullable class_1297 embeddedHost() {
        int id = field_6011.method_12789(EMBEDDED_TARGET);
        // Resolves the network id through method_8469; null when the id is 0 or no entity with it
        // is found.
        return id == 0 ? null : method_37908().method_8469(id);
    }

    /** Skewer struck living targets and carry them on the shaft. */
    public void setImpaling(boolean value) { impaling = value; }

    public boolean isImpaling() { return impaling; }

    public boolean isGroundSpike() { return field_6011.method_12789(GROUND_SPIKE); }

    public boolean isPinned() { return field_6011.method_12789(PINNED); }

    /** Only living, present, unmounted targets that are not tagged immune and whose
        attribute value stays below 1 can be nailed. */
    public static boolean canImpale(class_1297 target) {
        if (!(target instanceof class_1309 living) || !living.method_5805() || living.method_7325()) return false;
        if (living.method_5864().method_20210(ModEntityTags.CANNOT_BE_IMPALED) || living.method_5765()) return false;
        return living.method_45325(class_5134.field_23718) < 1.0;
    }

    /** Meteor style: a fire burst on impact. */
    public void setMeteor(boolean value) { meteor = value; field_6011.method_12778(METEOR, value); }

    public boolean isMeteor() { return field_6011.method_12789(METEOR); }

    /** On impact, detonate an explosion of this power. 0 disables. */
    public void setExplosionPower(float power) { explosionPower = Math.max(0.0f, power); }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(RUNE, RuneDefinitions.PROJECT.id().toString());
        builder.method_56912(FORM, SpellForms.PROJECTILE.id().toString());
        builder.method_56912(COMMITTED_MANA, 1.0f);
        builder.method_56912(TIER, ManipulationTier.I.ordinal());
        builder.method_56912(EMBEDDED_TARGET, 0);
        builder.method_56912(WAVE_WIDTH, 0.0f);
        builder.method_56912(POWER, 1.0f);
        builder.method_56912(ANNIHILATOR, false);
        builder.method_56912(ANNIHILATOR_SPENT, false);
        builder.method_56912(ANNIHILATOR_BEAM_LENGTH, 0.0f);
        builder.method_56912(ANNIHILATOR_LINGER_START, 0);
        builder.method_56912(ANNIHILATOR_DIRECTION_X, 0.0f);
        builder.method_56912(ANNIHILATOR_DIRECTION_Y, 0.0f);
        builder.method_56912(ANNIHILATOR_DIRECTION_Z, 1.0f);
        builder.method_56912(CRACKLING, false);
        builder.method_56912(CRACKLING_SEED, 0);
        builder.method_56912(CRACKLING_LENGTH, 0.0f);
        builder.method_56912(CRACKLING_START, 0);
        builder.method_56912(PINNED, false);
        builder.method_56912(GROUND_SPIKE, false);
        builder.method_56912(METEOR, false);
    }

    /** Publish the server-side identity fields to clients through tracked data. */
    private void syncTrackedIdentity() {
        field_6011.method_12778(RUNE, runeId.toString());
        field_6011.method_12778(FORM, formId.toString());
        field_6011.method_12778(COMMITTED_MANA, (float) committedMana);
        field_6011.method_12778(TIER, tier.ordinal());
        field_6011.method_12778(POWER, (float) power);
    }

    @Override
    public void method_5773() {
        // The superclass update runs first, before any mode-specific handling.
        super.method_5773();

        // Mode checks run in priority order and each returns early, so a pinned shaft never flies
        // or collides, and a lance never flies.
        if (isPinned()) {
            tickPinned();
            return;
        }

        if (isCracklingLance()) {
            tickCracklingLance();
            return;
        }

        // Pending host from a load: once found, the network id takes over and the UUID is dropped.
        // While the host is still missing the shot stays still and still counts embedRemaining
        // down, so a host that never appears ends it.
        if (embedHostUuid != null && method_37908() instanceof class_3218 embedWorld) {
            class_1297 savedHost = embedWorld.method_14190(embedHostUuid);
            if (savedHost != null) {
                field_6011.method_12778(EMBEDDED_TARGET, savedHost.method_5628());
                embedHostUuid = null;
            } else {
                method_18799(class_243.field_1353);
                if (--embedRemaining <= 0) method_31472();
                return;
            }
        }

        if (isEmbedded()) {
            tickEmbedded();
            return;
        }

        // A spent beam just lingers; only the server counts ticks and removes it after
        // ANNIHILATOR_LINGER_DURATION.
        if (isAnnihilatorSpent()) {
            if (method_37908() instanceof class_3218) {
                annihilatorLingerTicks++;
                if (annihilatorLingerTicks >= ANNIHILATOR_LINGER_DURATION) {
                    method_31472();
                }
            }
            return;
        }

        // The beam origin is the position on the first flight tick after the flag is set, and
        // beamFalloff measures from it.
        if (isAnnihilator() && annihilatorOrigin == null) {
            annihilatorOrigin = method_19538();
        }

        if (method_37908() instanceof class_3218) {
            // Up to 8 hits are resolved per tick. The loop continues only after entity hits,
            // because a pierced or impaled-through entity goes into struck and method_26958 then
            // skips it, so the next search finds the following entity; a block hit or no hit stops
            // it.
            for (int pierceSteps = 0; pierceSteps < 8; pierceSteps++) {
                class_239 hit = class_1675.method_49997(this, this::method_26958);
                if (hit.method_17783() == class_239.class_240.field_1333) break;
                method_7488(hit);
                // After each hit, stop if method_7488 removed the shot, turned it into a lingering
                // beam, or planted it.
                if (method_31481()) {
                    return;
                }
                if (isAnnihilatorSpent()) {
                    return;
                }
                if (isPinned()) {
                    return;
                }
                if (!(hit instanceof class_3966)) break;
            }
        }

        // Clients do not move Annihilator shots; only the server advances them.
        if (!(method_37908() instanceof class_3218)
                && isAnnihilator()) {
            return;
        }

        // Tracking and homing are both server-only, and when both are on, homing adjusts the
        // tracked heading in the same tick.
        if (trackRemaining > 0 && method_37908() instanceof class_3218 server) {
            followTrackedTarget(server);
        }

        if (homing && method_37908() instanceof class_3218 server) {
            steerToward(server);
        }

        // Moves by the current velocity, then applies drag and gravity for the next tick: (0, 0,
        // 2) with gravity 0.03 becomes (0, -0.03, 1.98).
        class_243 velocity = method_18798();
        method_5814(method_23317() + velocity.field_1352, method_23318() + velocity.field_1351,
                method_23321() + velocity.field_1350);

        method_18799(velocity.method_1021(0.99).method_1023(0.0, gravity, 0.0));

        // Wave sweeping and caster carrying use the position after this tick's move.
        if (method_37908() instanceof class_3218 server && isWave()) sweep(server);
        if (carriesCaster && method_37908() instanceof class_3218) carryCaster();

        if (method_37908() instanceof class_3218 serverWorld) {
            ManaManipulation manipulation = manipulation();
            // Beams leave no trail.
            if (manipulation != null && !isAnnihilator()) {
                manipulation.spawnTrail(serverWorld, method_19538(), power);
            }

            // At the end of its lifetime a beam freezes into its linger, ending at its current
            // position, instead of being removed. It is checked with >=, so with a lifetime of 120
            // a beam freezes on tick 120 while another shot is removed on tick 121.
            if (isAnnihilator()) {
                ticksAlive++;

                if (ticksAlive >= lifetimeTicks) {
                    beginAnnihilatorLinger(method_19538());
                }
            } else if (++ticksAlive > lifetimeTicks) {
                // An impaling shaft that still carries a passenger is planted rather than removed.
                if (impaling && !method_5685().isEmpty()) plant();
                else method_31472();
            }
        }
    }

    /** Grants an advancement when two struck points lie at least six blocks apart. */
    private void awardIfSpread(List<class_243> points) {
        // Checks every pair and stops at the first one whose squared distance is at least 36 (6
        // blocks); fewer than two points never award.
        for (int i = 0; i < points.size(); i++) {
            for (int j = i + 1; j < points.size(); j++) {
                if (points.get(i).method_1025(points.get(j)) >= 36.0) {
                    award(ModAdvancements.THINKING_IN_ABSOLUTES);
                    return;
                }
            }
        }
    }

    private void award(class_2960 advancement) {
        // Grants only when the owner resolves to a server player.
        if (method_24921() instanceof class_3222 player) ModAdvancements.grant(player, advancement);
    }

    /** A meteor touching a sniffer grants an advancement. */
    private void awardIfSniffer(class_1297 entity) {
        if (meteor && entity instanceof class_8153) {
            award(ModAdvancements.BLAST_FROM_THE_PAST);
        }
    }

    /** Damage multiplier that thins an Annihilator beam with distance. */
    private double beamFalloff(class_243 impact) {
        // Non-beam shots and disabled configs return 1. The config floor is clamped to 0..1 and
        // the start distance to at least 0.
        if (!isAnnihilator()) return 1.0;
        var scaling = MoManaConfig.get().scaling;
        double floor = Math.max(0.0, Math.min(1.0, scaling.annihilatorFalloffMinShare));
        double start = Math.max(0.0, scaling.annihilatorFalloffStartBlocks);
        if (floor >= 1.0 || start >= ANNIHILATOR_RANGE) return 1.0;
        class_243 origin = annihilatorOrigin == null ? method_19538() : annihilatorOrigin;
        double distance = origin.method_1022(impact);
        if (distance <= start) return 1.0;
        // Linear ramp from start to ANNIHILATOR_RANGE. Example: floor 0.25, start 32, distance 64
        // gives t = 32/64 = 0.5 and a multiplier of 1 - 0.75·0.5 = 0.625; at 96 blocks or more it
        // is the floor.
        double t = Math.min(1.0, (distance - start) / (ANNIHILATOR_RANGE - start));
        return 1.0 - (1.0 - floor) * t;
    }

    /** Freeze the beam between its origin and the endpoint and start its fading linger. */
    private void beginAnnihilatorLinger(class_243 impact) {
        // Does nothing for non-beams or a beam already spent, so a second end-of-flight cannot
        // move it again.
        if (!isAnnihilator() || isAnnihilatorSpent()) return;
        class_243 origin = annihilatorOrigin == null ? method_19538() : annihilatorOrigin;
        // The shot moves back to the origin and the beam is then described by that position, the
        // tracked length (at least 0.25) and the direction.
        float length = (float) Math.max(0.25, origin.method_1022(impact));
        method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        field_6011.method_12778(ANNIHILATOR_BEAM_LENGTH, length);
        // Start tick and spent flag are published together so annihilatorBeamAlpha can fade from
        // this tick.
        field_6011.method_12778(ANNIHILATOR_LINGER_START, field_6012);
        field_6011.method_12778(ANNIHILATOR_SPENT, true);
        annihilatorLingerTicks = 0;
    }

    private void tickPinned() {
        // Velocity is zeroed on both sides; only the server releases or removes the shaft.
        method_18799(class_243.field_1353);
        if (!(method_37908() instanceof class_3218)) return;
        // A shaft whose passenger is already gone is removed at once.
        if (method_5685().isEmpty()) {
            method_31472();
            return;
        }
        // Release the impaled passenger once the configured pin time is up.
        if (++pinnedTicks >= MoManaConfig.get().dripstone.impalePinTicks) {
            method_5772();
            method_31472();
        }
    }

    /**
     * Called from flight and from skewer. The facing is frozen from the last velocity before it is
     * zeroed, so the shaft keeps its angle, and PINNED routes later ticks to tickPinned.
     */
    private void plant() {
        pinnedTicks = 0;
        field_6011.method_12778(PINNED, true);
        if (method_18798().method_1027() > 1.0E-6) setFacing(method_18798());
        method_18799(class_243.field_1353);
        field_6007 = true;
    }

    /**
     * Spawn an upright ground spike at the victim and mount them on it.
     * Returns false if the victim could not be mounted.
     */
    public static boolean skewer(SpellContext context, class_1309 victim) {
        // Builds a stationary upright spike from the context: no impact radius, no gravity, and a
        // lifetime 40 ticks longer than the pin time.
        class_3218 world = context.world();
        SpellProjectileEntity spike = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
        spike.method_7432(context.caster());
        spike.configure(context.composition(), context.power(), 0.0, 0.0,
                MoManaConfig.get().dripstone.impalePinTicks + 40);
        spike.setImpaling(true);
        spike.setFacing(new class_243(0, 1, 0));
        spike.field_6011.method_12778(GROUND_SPIKE, true);
        spike.method_5814(victim.method_23317(), victim.method_23318(), victim.method_23321());
        world.method_8649(spike);
        // Mounting happens after the spike is added to the world; if it fails, the spike is
        // removed and the caller gets false.
        if (!victim.method_5873(spike, true)) {
            spike.method_31472();
            return false;
        }
        // plant sets pinnedTicks to 0, so tickPinned releases the victim after impalePinTicks
        // ticks.
        spike.plant();
        return true;
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 mover) {
        if (isGroundSpike()) {
            mover.accept(passenger, method_23317(), method_23318() + 0.45, method_23321());
        } else {
            mover.accept(passenger, method_23317(), method_23318() - passenger.method_17682() * 0.35, method_23321());
        }
    }

    @Override
    protected boolean method_5818(class_1297 entity) {
        return impaling && method_5685().isEmpty();
    }

    @Override
    protected void method_5793(class_1297 entity) {
        super.method_5793(entity);
        // An impaling shaft shatters once its passenger leaves it.
        if (impaling && method_37908() instanceof class_3218 && !method_31481()) shatter();
    }

    private void shatter() {
        // Effects and sound play only on the server; removal happens on both sides.
        if (method_37908() instanceof class_3218 world) {
            SpellFx.burst(world, manipulation(), method_19538(), 0.6, 12);
            world.method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_28028, class_3419.field_15245, 0.8f, 1.0f);
        }
        method_31472();
    }

    private void tickCracklingLance() {
        // Discharges once, on the first server tick, then waits out its lifetime so clients can
        // show the fade. cracklingSpent is saved, so a reloaded lance does not discharge again.
        if (!(method_37908() instanceof class_3218 world)) return;
        if (!cracklingSpent) {
            cracklingSpent = true;
            discharge(world);
        }
        if (++ticksAlive >= lifetimeTicks) method_31472();
    }

    private void discharge(class_3218 world) {
        class_243 start = method_19538();
        class_243 facing = facing();
        double length = CRACKLING_RANGE;
        // A ray of CRACKLING_RANGE along the facing; if terrain blocks it, the lance is shortened
        // to the hit distance but never below 1 block.
        class_243 terrainEnd = start.method_1019(facing.method_1021(length));
        class_239 terrain = world.method_17742(new class_3959(start, terrainEnd,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (terrain.method_17783() != class_239.class_240.field_1333) {
            length = Math.max(1.0, start.method_1022(terrain.method_17784()));
        }
        class_243 impact = start.method_1019(facing.method_1021(length));
        List<CracklingLance.Branch> branches =
                CracklingLance.branches(facing, length, cracklingSeed(), power());
        // Length and start tick are published before the resolution checks, so a lance that is
        // removed below still carries them.
        field_6011.method_12778(CRACKLING_LENGTH, (float) length);
        field_6011.method_12778(CRACKLING_START, field_6012);
        ManaManipulation manipulation = manipulation();
        SpellContext context = contextAt(world, impact, null);
        if (manipulation == null || context == null) {
            method_31472();
            return;
        }
        double reach = CracklingLance.lateralReach(length, branches);
        // Candidates come from the box between start and impact, grown by the branches' lateral
        // reach; living, non-spectator entities that are not the owner's summons qualify.
        class_238 batch = new class_238(start, impact).method_1014(reach);
        UUID ownerId = ownerUuidOrNull();
        List<class_243> hitPoints = new ArrayList<>();
        for (class_1297 target : world.method_8333(method_24921(), batch, entity ->
                entity instanceof class_1309 && entity.method_5805() && !entity.method_7325()
                        && (ownerId == null || !Summons.isSummonOf(entity, ownerId)))) {
            class_243 relative = target.method_5829().method_1005().method_1020(start);
            // CracklingLance.share gives each target's affinity from its box center; entities with
            // zero affinity are skipped, and the rest take power scaled by it.
            double affinity = CracklingLance.share(facing, length, branches, relative);
            if (affinity > 0.0) {
                manipulation.affectEntity(context, target, power * affinity, affinity);
                hitPoints.add(target.method_19538());
            }
        }
        // World effects, impact visuals and sound all use the shortened end point.
        awardIfSpread(hitPoints);
        manipulation.affectWorld(context, impact, impactRadius, power);
        manipulation.spawnImpact(context, impact, impactRadius, power);
        SpellSounds.impact(world, impact, manipulation, tier());
    }

    private void steerToward(class_3218 world) {
        UUID ownerId = ownerUuidOrNull();
        // Looks for the nearest living entity within HOMING_RANGE that is neither the owner nor
        // one of the owner's summons.
        class_1297 target = world.method_21726(class_1309.class,
                class_4051.method_36626().method_18418(HOMING_RANGE).method_36627()
                        .method_18420(e -> e != method_24921()
                                && (ownerId == null || !Summons.isSummonOf(e, ownerId))),
                null, method_23317(), method_23318(), method_23321(),
                method_5829().method_1014(HOMING_RANGE));
        // The result is checked again, so a null, dead, owner or summon target leaves the velocity
        // untouched.
        if (target == null || target == method_24921() || !target.method_5805()
                || Summons.isSummonOf(target, ownerUuidOrNull())) return;
        class_243 toTarget = target.method_5829().method_1005()
                .method_1020(method_19538()).method_1029();
        class_243 velocity = method_18798();
        double speed = velocity.method_1033();
        // Turns 22% toward the target and keeps the speed: velocity (1, 0, 0) with the target
        // along +Z becomes about (0.963, 0, 0.272).
        method_18799(velocity.method_1029().method_1021(1.0 - HOMING_TURN)
                .method_1019(toTarget.method_1021(HOMING_TURN))
                .method_1029().method_1021(speed));
    }

    private @Nullable UUID ownerUuidOrNull() {
        // A null owner means the callers skip the summon check in their predicates.
        class_1297 owner = method_24921();
        return owner == null ? null : owner.method_5667();
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        // Waves collide with nothing, since sweep affects their targets instead. Spectators, the
        // owner and entities already in struck are skipped, which lets piercing and impaling pass
        // through each entity only once.
        return !isWave() && super.method_26958(entity) && !entity.method_7325()
                && entity != method_24921() && !struck.contains(entity.method_5667());
    }

    /** A stable offset within the host's bounds, derived from this entity's UUID. */
    private class_243 embedOffsetFor(class_1297 host) {
        // Three bytes of the UUID's low bits set x, y and z, so the offset stays the same from
        // tick to tick. x and z stay within half of 55% of the host's width either way, and y
        // between 35% and 70% of its height; byte 0 gives the minimum and byte 255 the maximum.
        long bits = method_5667().getLeastSignificantBits();
        double spread = host.method_17681() * 0.55;
        return new class_243((((bits) & 0xFFL) / 255.0 - 0.5) * spread,
                host.method_17682() * (0.35 + (((bits >> 8) & 0xFFL) / 255.0) * 0.35),
                ((((bits >> 16) & 0xFFL) / 255.0) - 0.5) * spread);
    }

    private void tickEmbedded() {
        class_1297 host = embeddedHost();
        // Only the server removes a shot whose host is missing or dead; a client just stops
        // updating it.
        if (host == null || !host.method_5805()) {
            if (method_37908() instanceof class_3218) method_31472();
            return;
        }
        // The shot follows the host on both sides, with its velocity zeroed.
        class_243 lodgedAt = embedOffsetFor(host);
        method_18799(class_243.field_1353);
        method_5814(host.method_23317() + lodgedAt.field_1352,
                host.method_23318() + lodgedAt.field_1351,
                host.method_23321() + lodgedAt.field_1350);

        if (method_37908() instanceof class_3218 world) {
            // The countdown runs before the pulse check: embedTicks 40 with interval 10 pulses at
            // ticks 10, 20 and 30 and is removed at tick 40 without a fourth pulse.
            if (--embedRemaining <= 0) {
                method_31472();
                return;
            }
            if (++sinceEmbedPulse >= embedPulseTicks) {
                sinceEmbedPulse = 0;
                pulseEmbedded(world, host);
            }
        }
    }

    private void chainFrom(class_3218 world, SpellContext ctx, ManaManipulation manipulation,
                           class_1297 start, class_1309 caster) {
        // The walk starts from the entities already struck plus the first target, so it never
        // jumps back to them.
        Set<UUID> visited = new HashSet<>(struck);
        visited.add(start.method_5667());
        class_1297 current = start;
        double share = 1.0;

        // Each jump goes to the nearest unvisited living entity around the previous link and stops
        // early if none is in range. Power 8 gives 6, then 4.5, then 3.375.
        for (int jump = 0; jump < chainJumps; jump++) {
            class_1297 next = nearestUnvisited(world, caster, current, visited);
            if (next == null) return;

            ManaArcs.draw(world, midpoint(current), midpoint(next), 2);
            share *= CHAIN_FALLOFF;
            manipulation.affectEntity(ctx, next, power * share, 1.0);
            visited.add(next.method_5667());
            current = next;
        }
    }

    private @Nullable class_1297 nearestUnvisited(class_3218 world, class_1309 caster,
                                                  class_1297 from, Set<UUID> visited) {
        // The box is only a coarse filter; the squared-distance check below trims its corners to a
        // true sphere of chainRange.
        class_238 box = from.method_5829().method_1014(chainRange);
        class_1297 nearest = null;
        double best = Double.MAX_VALUE;
        for (class_1297 entity : world.method_8333(caster, box,
                e -> e instanceof class_1309 && e.method_5805() && !e.method_7325()
                        && !visited.contains(e.method_5667()))) {
            double distance = entity.method_5858(from);
            if (distance < best && distance <= chainRange * chainRange) {
                best = distance;
                nearest = entity;
            }
        }
        return nearest;
    }

    private static class_243 midpoint(class_1297 entity) {
        // Point 55% up the entity, used as an arc endpoint.
        return entity.method_19538().method_1031(0.0, entity.method_17682() * 0.55, 0.0);
    }

    /** Drag the living caster along with the projectile each tick and reset their fall distance. */
    private void carryCaster() {
        // Only a living caster who is not a spectator is carried, and nothing happens while the
        // shot is nearly stationary.
        if (!(method_24921() instanceof class_1309 caster) || !caster.method_5805()
                || caster.method_7325()) return;
        class_243 v = method_18798();
        if (v.method_1027() < 1.0E-6) return;
        caster.method_18799(v.method_1021(CARRY_SPEED_SHARE));
        caster.field_6037 = true;
        caster.field_6017 = 0.0f;
    }

    /** Affect and push every living entity the advancing wave front passes through,
        leaving wet ground behind at intervals. */
    private void sweep(class_3218 world) {
        // Without a rune, form or living owner the wave passes harmlessly this tick.
        ManaManipulation manipulation = manipulation();
        SpellContext ctx = contextAt(world, method_19538(), null);
        if (manipulation == null || ctx == null) return;

        // The front is a box waveWidth wide on both horizontal axes and 2 tall, centered on the
        // shot; width 6 gives 6 × 2 × 6.
        double half = waveWidth() * 0.5;
        class_238 front = new class_238(
                method_23317() - half, method_23318() - 1.0, method_23321() - half,
                method_23317() + half, method_23318() + 1.0, method_23321() + half);

        for (class_1297 entity : world.method_8333(method_24921(), front,
                e -> e instanceof class_1309 && e.method_5805() && !e.method_7325()
                        && !swept.contains(e.method_5667()))) {
            swept.add(entity.method_5667());
            manipulation.affectEntity(ctx, entity, power, 1.0);
            // The push follows the shot's current flight direction at WAVE_CARRY, with WAVE_LIFT
            // straight up.
            class_243 push = method_18798().method_1029().method_1021(WAVE_CARRY);
            entity.method_5762(push.field_1352, WAVE_LIFT, push.field_1350);
            entity.field_6037 = true;
        }

        // Every WAVE_TRAIL_INTERVAL ticks a wet patch with a radius of half the wave width is laid
        // at the shot.
        if (++sinceTrail >= WAVE_TRAIL_INTERVAL) {
            sinceTrail = 0;
            GroundEffectSpawner.ground(world, method_19538(), half,
                    MoManaConfig.get().groundEffects.groundDurationTicks, GroundEffectType.WET);
        }
    }

    private void pulseEmbedded(class_3218 world, class_1297 host) {
        ManaManipulation manipulation = manipulation();
        // The host is passed as the context's override target; a pulse that cannot resolve its
        // context ends the shot.
        SpellContext ctx = contextAt(world, method_19538(), host);
        if (manipulation == null || ctx == null) {
            method_31472();
            return;
        }
        manipulation.affectEntity(ctx, host, power * EMBED_PULSE_SHARE, 1.0);
        // The trail is drawn half the host's height above the shot's position.
        manipulation.spawnTrail(world, method_19538().method_1031(0.0, host.method_17682() * 0.5, 0.0), power);
    }

    private @Nullable SpellContext contextAt(class_3218 world, class_243 origin,
                                             @Nullable class_1297 override) {
        // Rebuilds the composition from the saved fields on every call. It returns null when the
        // rune, its manipulation or the form do not resolve, or the owner is not living.
        RuneDefinition rune = rune();
        ManaManipulation manipulation = rune == null ? null : rune.manipulation();
        SpellForm form = SpellFormRegistry.get(formId);
        if (rune == null || manipulation == null || form == null
                || !(method_24921() instanceof class_1309 caster)) return null;
        SpellComposition composition = new SpellComposition(
                rune, form, committedMana, tier());
        // A stationary shot, such as an embedded one, faces straight down.
        class_243 direction = method_18798().method_1027() < 1.0E-6
                ? new class_243(0.0, -1.0, 0.0)
                : method_18798().method_1029();
        return new SpellContext(world, caster, composition, origin,
                direction, origin, override, 0.0, 0.0,
                SpellMagnitude.fromDamage(power, manipulation, tier()),
                world.method_8510());
    }

    private class_243 impactPoint(class_239 hit, @Nullable class_1297 target) {
        // Block hits use the hit position. Entity hits intersect this tick's movement segment with
        // the target's box, then with the box grown by 0.3, and fall back to the hit position.
        if (target == null) return hit.method_17784();
        class_243 start = method_19538();
        class_243 end = start.method_1019(method_18798());
        return target.method_5829().method_992(start, end)
                .or(() -> target.method_5829().method_1014(0.3).method_992(start, end))
                .orElse(hit.method_17784());
    }

    @Override
    protected void method_7488(class_239 hit) {
        // Clients only run the superclass handling; every effect is decided on the server.
        if (!(method_37908() instanceof class_3218 world)) {
            super.method_7488(hit);
            return;
        }
        super.method_7488(hit);

        RuneDefinition rune = rune();
        ManaManipulation manipulation = rune == null ? null : rune.manipulation();
        SpellForm form = SpellFormRegistry.get(formId);
        // A hit that cannot resolve its rune, form or living owner removes the shot without
        // effects.
        if (rune == null || manipulation == null || form == null
                || !(method_24921() instanceof class_1309 caster)) {
            method_31472();
            return;
        }

        class_1297 directTarget = hit instanceof class_3966 entityHit ? entityHit.method_17782() : null;
        class_243 impact = impactPoint(hit, directTarget);
        SpellContext ctx = contextAt(world, impact, directTarget);
        if (ctx == null) {
            method_31472();
            return;
        }

        // 1.0 except for beams, where it thins damage with distance from the origin.
        double beamReach = beamFalloff(impact);
        if (directTarget != null) {
            // Award only when a target at full health is dropped by a single beam hit.
            boolean fullHealth = directTarget instanceof class_1309 living
                    && living.method_6032() >= living.method_6063() - 1.0e-4;
            // Health is read before damage, with a tolerance of 1e-4, so the award needs the
            // single hit to take a full-health target to dead.
            manipulation.affectEntity(ctx, directTarget, power, beamReach);
            if (fullHealth && isAnnihilator() && !directTarget.method_5805()) {
                award(ModAdvancements.DISINTEGRATED);
            }
            awardIfSniffer(directTarget);
        }
        // Area damage skips the direct target, so it is not hit twice, and scales each entity by
        // radial falloff times the beam multiplier.
        for (class_1297 entity : SpellEffects.entitiesAround(world, caster, impact, impactRadius)) {
            if (entity == directTarget) continue;
            manipulation.affectEntity(ctx, entity, power,
                    SpellEffects.falloff(impact, entity, impactRadius) * beamReach);
            awardIfSniffer(entity);
        }
        manipulation.affectProjectileImpact(ctx, this, impact, impactRadius, power);
        manipulation.spawnImpact(ctx, impact, impactRadius, power);
        SpellSounds.impact(world, impact, manipulation, tier());

        // Optional explosion; whether it breaks blocks follows the config.
        if (explosionPower > 0.0f) {
            SpellExplosions.detonate(world, caster, impact.field_1352, impact.field_1351,
                    impact.field_1350, explosionPower, MoManaConfig.get().scaling.spellExplosionsBreakBlocks
                            ? class_1937.class_7867.field_40890
                            : class_1937.class_7867.field_40888);
        }

        // Meteor: a fire explosion, a flame nova and smoke at the impact.
        if (meteor) {
            SpellFx.explosion(world, ManaManipulations.IGNITE,
                    impact, Math.max(2.5, impactRadius * 0.9), 2);
            SpellFx.nova(world, ManaManipulations.IGNITE,
                    impact, Math.max(3.0, impactRadius * 1.6), 2);
            SpellFx.smoke(world, impact.method_1031(0, 1, 0), 1.6, 14);
        }

        // Chaining happens before the shot decides its outcome, so it fires even when the shot
        // then embeds, pierces or ends.
        if (chainJumps > 0 && directTarget != null) {
            chainFrom(world, ctx, manipulation, directTarget, caster);
        }

        // Embedding takes priority over impaling and piercing, and needs the target to survive the
        // hit.
        if (directTarget != null && embedTicks > 0 && directTarget.method_5805()) {
            embedRemaining = embedTicks;
            sinceEmbedPulse = 0;
            // The facing is taken from the velocity before it is zeroed, so the lodged shot keeps
            // its angle.
            setFacing(method_18798());
            method_18799(class_243.field_1353);
            field_6011.method_12778(EMBEDDED_TARGET, directTarget.method_5628());
            return;
        }

        // Impaling: mount the first valid target on the shaft.
        if (impaling && directTarget != null && method_5685().isEmpty() && canImpale(directTarget)) {
            struck.add(directTarget.method_5667());
            directTarget.method_5873(this, true);
            // If the mount did not take, the shot is removed rather than flying on.
            if (!directTarget.method_5765()) {
                method_31472();
            }
            return;
        }
        // An occupied shaft passes through further targets.
        if (impaling && directTarget != null && !method_5685().isEmpty()) {
            struck.add(directTarget.method_5667());
            return;
        }

        // Each pierced entity costs one charge and goes into struck, so the collision loop moves
        // on to the next entity.
        if (directTarget != null && pierceRemaining > 0) {
            struck.add(directTarget.method_5667());
            pierceRemaining--;
            return;
        }

        // Block hits and unpierced entity hits end up here: a beam freezes into its linger, a
        // loaded impaling shaft plants, and anything else is removed.
        if (isAnnihilator()) beginAnnihilatorLinger(impact);
        else if (impaling && !method_5685().isEmpty()) plant();
        else method_31472();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("Rune", runeId.toString());
        nbt.method_10582("Form", formId.toString());
        nbt.method_10549("CommittedMana", committedMana);
        nbt.method_10569("Tier", tier.ordinal());
        nbt.method_10556("CarriesCaster", carriesCaster);
        nbt.method_10548("WaveWidth", waveWidth());
        nbt.method_10569("ChainJumps", chainJumps);
        nbt.method_10549("ChainRange", chainRange);
        nbt.method_10569("EmbedTicks", embedTicks);
        nbt.method_10569("EmbedPulse", embedPulseTicks);
        nbt.method_10569("EmbedRemaining", embedRemaining);
        nbt.method_10569("EmbedSincePulse", sinceEmbedPulse);
        class_1297 savedHost = embeddedHost();
        if (savedHost != null) {
            nbt.method_25927("EmbedHost", savedHost.method_5667());
        } else if (embedHostUuid != null) {
            nbt.method_25927("EmbedHost", embedHostUuid);
        }
        nbt.method_10549("Power", power);
        nbt.method_10549("ImpactRadius", impactRadius);
        nbt.method_10549("Gravity", gravity);
        nbt.method_10569("Lifetime", lifetimeTicks);
        nbt.method_10569("TicksAlive", ticksAlive);
        nbt.method_10569("Pierce", pierceRemaining);
        nbt.method_10556("Homing", homing);
        // Tracking is stored only while a lock is active; a released lock is simply not written.
        if (trackTarget != null && trackRemaining > 0) {
            nbt.method_25927("TrackTarget", trackTarget);
            nbt.method_10569("TrackRemaining", trackRemaining);
            nbt.method_10569("TrackTotal", trackTotal);
            nbt.method_10549("TrackSpeed", trackSpeed);
            nbt.method_10549("TrackOriginX", trackOrigin.field_1352);
            nbt.method_10549("TrackOriginY", trackOrigin.field_1351);
            nbt.method_10549("TrackOriginZ", trackOrigin.field_1350);
            nbt.method_10549("TrackDistance", trackDistance);
        }
        nbt.method_10548("ExplosionPower", explosionPower);
        nbt.method_10556("Meteor", meteor);
        nbt.method_10556("Impaling", impaling);
        nbt.method_10556("Pinned", isPinned());
        nbt.method_10556("GroundSpike", isGroundSpike());
        nbt.method_10569("PinnedTicks", pinnedTicks);
        nbt.method_10556("Annihilator", isAnnihilator());
        nbt.method_10556("AnnihilatorSpent", isAnnihilatorSpent());
        nbt.method_10548("AnnihilatorBeamLength", annihilatorBeamLength());
        nbt.method_10569("AnnihilatorLingerStart", field_6011.method_12789(ANNIHILATOR_LINGER_START));
        nbt.method_10569("AnnihilatorLingerTicks", annihilatorLingerTicks);
        // The direction is written from tracked data, already normalized.
        class_243 beamDirection = annihilatorDirection();
        nbt.method_10549("AnnihilatorDirectionX", beamDirection.field_1352);
        nbt.method_10549("AnnihilatorDirectionY", beamDirection.field_1351);
        nbt.method_10549("AnnihilatorDirectionZ", beamDirection.field_1350);
        nbt.method_10556("Crackling", isCracklingLance());
        nbt.method_10569("CracklingSeed", cracklingSeed());
        nbt.method_10548("CracklingLength", cracklingLength());
        nbt.method_10569("CracklingStart", field_6011.method_12789(CRACKLING_START));
        nbt.method_10556("CracklingSpent", cracklingSpent);
        if (annihilatorOrigin != null) {
            nbt.method_10549("AnnihilatorOriginX", annihilatorOrigin.field_1352);
            nbt.method_10549("AnnihilatorOriginY", annihilatorOrigin.field_1351);
            nbt.method_10549("AnnihilatorOriginZ", annihilatorOrigin.field_1350);
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // The stored rune replaces the default only when migrateLegacy resolves it; otherwise
        // runeId keeps its current value.
        class_2960 nbtRuneId = class_2960.method_12829(nbt.method_10558("Rune"));
        if (nbtRuneId != null) {
            RuneDefinition migrated = RuneDefinitions.migrateLegacy(nbtRuneId);
            if (migrated != null) runeId = migrated.id();
        }
        class_2960 nbtFormId = class_2960.method_12829(nbt.method_10558("Form"));
        if (nbtFormId != null) formId = nbtFormId;
        committedMana = nbt.method_10574("CommittedMana");
        ManipulationTier[] tiers = ManipulationTier.values();
        // The stored ordinal is clamped like tier(): with three tiers, 5 loads as the last one.
        tier = tiers[Math.max(0, Math.min(tiers.length - 1, nbt.method_10550("Tier")))];
        carriesCaster = nbt.method_10577("CarriesCaster");
        field_6011.method_12778(WAVE_WIDTH, nbt.method_10583("WaveWidth"));
        chainJumps = nbt.method_10550("ChainJumps");
        chainRange = nbt.method_10545("ChainRange") ? nbt.method_10574("ChainRange") : 6.0;
        embedTicks = nbt.method_10550("EmbedTicks");
        // The pulse interval gets the same floor of 4 as setEmbed.
        embedPulseTicks = Math.max(MIN_EMBED_PULSE_TICKS, nbt.method_10550("EmbedPulse"));
        embedRemaining = nbt.method_10550("EmbedRemaining");
        sinceEmbedPulse = nbt.method_10550("EmbedSincePulse");
        // Only the UUID is kept; the tick switches to the host's network id once it finds the
        // host.
        if (nbt.method_25928("EmbedHost")) embedHostUuid = nbt.method_25926("EmbedHost");
        power = nbt.method_10574("Power");
        impactRadius = nbt.method_10574("ImpactRadius");
        gravity = nbt.method_10574("Gravity");
        lifetimeTicks = nbt.method_10550("Lifetime");
        ticksAlive = nbt.method_10550("TicksAlive");
        pierceRemaining = nbt.method_10550("Pierce");
        homing = nbt.method_10577("Homing");
        // Without a stored target the tracking fields keep their defaults, so no lock resumes.
        if (nbt.method_25928("TrackTarget")) {
            trackTarget = nbt.method_25926("TrackTarget");
            trackRemaining = nbt.method_10550("TrackRemaining");
            trackTotal = Math.max(1, nbt.method_10550("TrackTotal"));
            trackSpeed = nbt.method_10574("TrackSpeed");
            trackOrigin = new class_243(nbt.method_10574("TrackOriginX"),
                    nbt.method_10574("TrackOriginY"), nbt.method_10574("TrackOriginZ"));
            trackDistance = nbt.method_10574("TrackDistance");
        }
        explosionPower = nbt.method_10583("ExplosionPower");
        meteor = nbt.method_10577("Meteor");
        field_6011.method_12778(METEOR, meteor);
        impaling = nbt.method_10577("Impaling");
        field_6011.method_12778(PINNED, nbt.method_10577("Pinned"));
        field_6011.method_12778(GROUND_SPIKE, nbt.method_10577("GroundSpike"));
        // A missing key gives -1, the airborne value.
        pinnedTicks = nbt.method_10545("PinnedTicks") ? nbt.method_10550("PinnedTicks") : -1;
        field_6011.method_12778(ANNIHILATOR, nbt.method_10577("Annihilator"));
        field_6011.method_12778(ANNIHILATOR_SPENT, nbt.method_10577("AnnihilatorSpent"));
        field_6011.method_12778(ANNIHILATOR_BEAM_LENGTH, nbt.method_10583("AnnihilatorBeamLength"));
        field_6011.method_12778(ANNIHILATOR_LINGER_START, nbt.method_10550("AnnihilatorLingerStart"));
        annihilatorLingerTicks = nbt.method_10550("AnnihilatorLingerTicks");
        // Without stored components the direction keeps its current value.
        if (nbt.method_10545("AnnihilatorDirectionX")) {
            setAnnihilatorDirection(new class_243(
                    nbt.method_10574("AnnihilatorDirectionX"),
                    nbt.method_10574("AnnihilatorDirectionY"),
                    nbt.method_10574("AnnihilatorDirectionZ")
            ));
        }
        field_6011.method_12778(CRACKLING, nbt.method_10577("Crackling"));
        field_6011.method_12778(CRACKLING_SEED, nbt.method_10550("CracklingSeed"));
        field_6011.method_12778(CRACKLING_LENGTH, nbt.method_10583("CracklingLength"));
        field_6011.method_12778(CRACKLING_START, nbt.method_10550("CracklingStart"));
        cracklingSpent = nbt.method_10577("CracklingSpent");
        if (nbt.method_10545("AnnihilatorOriginX")) {
            annihilatorOrigin = new class_243(
                    nbt.method_10574("AnnihilatorOriginX"),
                    nbt.method_10574("AnnihilatorOriginY"),
                    nbt.method_10574("AnnihilatorOriginZ")
            );
        }
        // Saves without a positive lifetime fall back to the default.
        if (lifetimeTicks <= 0) {
            lifetimeTicks = 120;
            MoMana.LOGGER.debug("Loaded spell projectile with no lifetime; defaulting.");
        }
        // Re-publishes rune, form, mana, tier and power so the tracked copies match the loaded
        // fields.
        syncTrackedIdentity();
    }
}
