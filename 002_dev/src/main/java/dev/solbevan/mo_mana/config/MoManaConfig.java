package dev.solbevan.mo_mana.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.compat.ForeignSpellPower;
import dev.solbevan.mo_mana.rune.RuneAdvancements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistent configuration stored at config/mo_mana.json.
 */
public final class MoManaConfig {

    /**
     * Pretty printing keeps the file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Declared before local so that local's initializer sees this object rather than null. The
     * initial object has configVersion 0.
     */
    private static MoManaConfig INSTANCE = new MoManaConfig();

    /**
     * The locally loaded values, kept so they can be put back after a server session ends.
     */
    private static MoManaConfig local = INSTANCE;

    /** True while {@link #INSTANCE} holds values pushed by a server rather than from the local file. */
    private static boolean serverAuthoritative = false;

    /**
     * Which release's defaults this file was generated from. A file older than this build is
     * archived and replaced on load rather than merged.
     */
    public int configVersion = 0;

    /**
     * The defaults this build ships.
     */
    private static final int CURRENT_VERSION = 10;

    /**
     * Gson keeps a field's initializer when its key is absent, but a section written as null in
     * the JSON arrives as null and is repaired by fillMissingSections().
     */
    public Mana mana = new Mana();

    public static final class Mana {
        public double defaultMaxMana = 100.0;
        public double defaultManaRegenPerSecond = 4.0;
        public double defaultMaxManaDebt = 80.0;
        public double defaultManaEfficiency = 1.0;
        public double defaultCatastropheResistance = 0.0;
        /**
         * Whether flat mana values scale with the caster's maximum mana rather than staying fixed.
         */
        public boolean scaleFlatManaValuesWithPool = true;
        /**
         * The maximum mana against which flat values are unchanged when scaling with the pool is
         * on.
         */
        public double poolScalingReferenceMaxMana = 100.0;
        /** Freeze mana regen while a spell is pending. */
        public boolean freezeRegenWhileSpellPending = true;
        /**
         * Ticks after a cast before mana begins to regenerate again.
         */
        public int regenDelayTicksAfterCast = 20;
        /**
         * Multiplier applied to regeneration while the pool is below zero.
         */
        public double debtRegenMultiplier = 1.0;
        public double manaOnDeath = 0.0;
        /** Whether dying refills the pool. */
        public boolean resetManaOnDeath = true;
        public double lesserManaPotionRestore = 80.0;
        public double greaterManaPotionRestore = 160.0;
        /**
         * Extra mana-cost multiplier applied per spell family.
         */
        public Map<String, Double> familyManaCost = new LinkedHashMap<>(Map.of("project", 1.4));
    }

    public Casting casting = new Casting();

    public static final class Casting {
        /**
         * How the casting meter is drawn: a flat bar or a spiral.
         */
        public MeterStyle meterStyle = MeterStyle.SPIRAL;

        /** Radius of the spiral meter. */
        public int spiralMeterRadius = 96;

        /** Zoom depth, in tiers, drawn for a pool at the reference size. */
        public double spiralZoomDepthAtReferencePool = 4.0;

        /** Slowdown while crossing a tier boundary, as a fraction of the sweep rate. */
        public double spiralGateSlowdown = 0.25;

        /** Sweep distance over which the slowdown eases in and out. */
        public double spiralGateSlowWidth = 0.30;

        /** Sweep rate in full revolutions per second. */
        public double meterSweepsPerSecond = 0.30;

        /**
         * The two tier boundaries as shares of a full revolution.
         */
        public double meterTierOneBandShare = 0.222;
        public double meterTierTwoBandShare = 0.333;

        public double penSensitivity = 1.0;
        /**
         * Maximum distance between a stroke and a rune for it to count as a match.
         * Larger values accept sloppier shapes.
         */
        public double runeRecognitionTolerance = 0.22;
        public double commandRecognitionStrictness = 0.7;
        /** Whether a reversed stroke matches the same rune as its forward form. */
        public boolean allowReversedRunes = true;
        /** Let the player try again after a failed rune. */
        public boolean retryOnFailedRune = true;
        /** Longest a cast may take, in milliseconds. */
        public long maxCastDurationMs = 30_000L;
        @Deprecated
        public int castCooldownTicks = 10;
        public int chargeTicks = 20;
        public double chargeSlow = 0.25;
        public double strokeAMana = 30.0;
        public double strokeBMana = 80.0;
        public double strokeBPowerMultiplier = 1.5;
        public boolean postReleaseTrackingEnabled = true;
        /** How long post-release tracking keeps re-aiming, in ticks. */
        public int postReleaseTrackingTicks = 20;
        public double trackingDropCompensation = 1.0;
        public double composedMinimumMana = 120.0;
        public double targetValidationTolerance = 4.0;

        /** Clear prepared spells when the caster dies. */
        public boolean clearPreparedSpellOnDeath = true;

        /** Ticks a prepared spell may wait before clearing; 0 = never expires. */
        public int preparedSpellLifetimeTicks = 0;

        public boolean selfHarmFromAimedSpells = true;

        public double targetRange = 48.0;

        public boolean allowRecast = true;
        public double recastInterestRate = 0.15;
        /** Most recasts in one chain. */
        public int maxRecastChain = 5;
    }

    public Tiers tiers = new Tiers();

    public enum MeterStyle { BAR, SPIRAL }

    public enum ThresholdMode { ABSOLUTE, FRACTION_OF_MAX_MANA }

    public static final class Tiers {
        /**
         * Whether the higher tiers begin at fixed mana amounts or at fractions of maximum mana.
         */
        public ThresholdMode thresholdMode = ThresholdMode.ABSOLUTE;
        /**
         * Used only in ABSOLUTE mode. In FRACTION_OF_MAX_MANA mode with 100 max mana, 0.40 would
         * put tier two at 40 mana instead.
         */
        public double tierTwoManaThreshold = 200;
        public double tierThreeManaThreshold = 500;
        /**
         * Tier two/three thresholds used when thresholdMode is FRACTION_OF_MAX_MANA.
         */
        public double tierTwoManaFraction = 0.40;
        public double tierThreeManaFraction = 0.70;

        public double tierOneMinimumCommitment = 10.0;

        public double tierOneGrowth = 1.0;
        public double tierTwoGrowth = 1.5;
        public double tierThreeGrowth = 2.2;

        public double tierOneEmphasisGrowth = 1.0;
        public double tierTwoEmphasisGrowth = 2.6;
        public double tierThreeEmphasisGrowth = 5.0;

        public double tierOneInstability = 1.0;
        public double tierTwoInstability = 1.5;
        public double tierThreeInstability = 2.25;
        /**
         * Mutable maps, so overrides can be added at run time or read from the file.
         */
        public Map<String, Double> outputOverrides = new LinkedHashMap<>();
        public Map<String, Double> instabilityOverrides = new LinkedHashMap<>();
    }

    public Progression progression = new Progression();

    public static final class Progression {
        public boolean startWithAllRunes = false;

        /** The runes a caster starts with by default: all seven. */
        public static java.util.List<String> defaultStartingRunes() {
            // A fresh mutable copy is returned on each call, so configs never share one list and
            // callers may edit it.
            return new java.util.ArrayList<>(java.util.List.of(
                    "condense", "ignite", "liquefy", "project", "extract", "mobilize", "destabilize"));
        }

        /** Runes every caster starts with. An empty list leaves them to be earned. */
        public java.util.List<String> startingRunes = defaultStartingRunes();
        public boolean unlockRunesFromAdvancements = true;
        public Map<String, String> runeAdvancements = RuneAdvancements.defaults();
        public boolean knowAllRunes = false;
        public String recastAdvancement = "minecraft:story/follow_ender_eye";
        public boolean announceDiscoveries = true;
    }

    public Conjuration conjuration = new Conjuration();

    public static final class Conjuration {
        public int maxSummonsPerPlayer = 6;
        public double summonFollowStartDistance = 12.0;
        public double summonFollowStopDistance = 4.0;
        public double summonTeleportDistance = 28.0;
        public double summonFollowSpeed = 1.15;
        public boolean summonsDefendSummoner = true;
        public boolean summonsAssistSummoner = true;
        public boolean summonsCanHurtSummoner = false;
        public boolean summonsDropLoot = false;
        public int structureDecayWarningTicks = 60;
        public int structureCrumbleBlocksPerTick = 6;
    }

    /**
     * Standing effects left on the terrain by casts.
     */
    public GroundEffects groundEffects = new GroundEffects();

    public static final class GroundEffects {
        /** Whether casts leave terrain effects at all. */
        public boolean enabled = true;
        /** Largest radius of a terrain effect, in blocks. */
        public double maxRadius = 12.0;
        /** Cap on the number of cells one effect covers. */
        public int maxCells = 512;
        public int cellIntervalTicks = 2;
        public int groundDurationTicks = 200;
        public int cloudDurationTicks = 400;
        public double wetDestabilizeMultiplier = 3.0;
        public double frozenSlamMultiplier = 2.0;
        public double burningFanMultiplier = 1.6;
        public double frozenSlipperiness = 0.98;
        public int cloudPulseTicks = 20;
        public boolean announceSynergies = true;
        public double wetDurationMultiplier = 2.0;
        public int destabilizedPulseTicks = 10;
        public double destabilizedDamage = 1.0;
        public int destabilizedJitterTicks = 30;
        public int burningDurationTicks = 120;
        public int burningPulseTicks = 10;
        public int burningFireTicks = 60;
        public int wetExtinguishPulseTicks = 10;
    }

    public Tattoos tattoos = new Tattoos();

    public static final class Tattoos {
        public boolean loseOnDeath = false;
        public float wizardDropChance = 0.25f;
        /** ARGB glow colour. */
        public int glowColour = 0xFF50BEFF;
        public int capacityBase = 4;
        public int capacityPerRune = 4;
        public int capacityPerBoundRune = 2;
        public float dungeonLootChance = 0.02f;
        public float endCityLootChance = 0.06f;
        public float wanderingTraderChance = 0.10f;
        public int wanderingTraderPrice = 48;
        /** Places on each track; each per-use value is its ceiling divided by this. */
        public int placesPerTrack = 4;
        public double spellPowerPerUse = 0.25;
        public double spellPowerMax = 1.0;
        public double borrowedPowerPerUse = 50.0;
        public double borrowedPowerMax = 200.0;
        public double attunementPerUse = 100.0;
        public double attunementMax = 400.0;
        public double inspirationPerUse = 0.5;
        public double inspirationMax = 2.0;
        public double wardsPerUse = 0.05;
        public double wardsMax = 0.20;
    }

    public Staves staves = new Staves();

    public static final class Staves {
        public double staffPower = 1.0;
        public double runegraftPower = 0.25;
        public double greaterRunegraftPower = 0.5;
        public int runegraftSlots = 2;
        public float wizardRunegraftChance = 0.25f;
        public int quickCastCooldownTicks = 20;
        public boolean bespokeSpells = true;
        public double channelManaPerPulse = 10.0;
        public int channelPulseTicks = 5;
        /**
         * Entity loot-table ID -> chance of a greater runegraft drop.
         */
        public Map<String, Float> bossGreaterRunegraftChances = new LinkedHashMap<>(Map.of(
                "minecraft:entities/ender_dragon", 1.0f,
                "minecraft:entities/warden",       1.0f,
                "minecraft:entities/wither",       0.5f));
        /**
         * Chest loot-table ID -> chance of a staff.
         */
        public Map<String, Float> chestStaffChances = new LinkedHashMap<>(Map.of(
                "minecraft:chests/simple_dungeon",         0.02f,
                "minecraft:chests/stronghold_corridor",    0.02f,
                "minecraft:chests/woodland_mansion",       0.05f,
                "minecraft:chests/ancient_city",           0.05f));
        public Fireball fireball = new Fireball();
        public Waterbending waterbending = new Waterbending();
        public Boulder boulder = new Boulder();
        public Freeze freeze = new Freeze();
        public ChainLightning chainLightning = new ChainLightning();
        public Launch launch = new Launch();
        public Torrent torrent = new Torrent();
    }

    public static final class Torrent {
        public double range = 7.0;
        /** Half-angle of the sweep, degrees. */
        public double halfAngle = 25.0;
        public double damageMultiplier = 0.5;
        public double edgeStrength = 0.6;
        public int manaburnTicks = 60;
        public double manaburnBonus = 0.25;
    }

    public static final class Launch {
        public double range = 6.0;
        /** Half-angle of the sweep, degrees. */
        public double halfAngle = 35.0;
        public double knockbackMultiplier = 2.2;
        public double edgeStrength = 0.5;
        public double lift = 0.25;
        public double selfLaunchRange = 2.5;
        public double selfLaunchSpeed = 1.0;
    }

    public static final class ChainLightning {
        public double range = 24.0;
        public int maxTargets = 5;
        /** Search radius for the next jump. */
        public double jumpRange = 7.0;
        /** Ticks from one strike to the next. */
        public int jumpDelayTicks = 3;
        /** Damage share lost per jump. */
        public double falloffPerJump = 0.15;
        public double damageMultiplier = 0.7;
    }

    public static final class Freeze {
        public double range = 24.0;
        public int channelTicks = 80;
        public double maxSlow = 0.85;
        public int frozenTicks = 40;
        public int cooldownTicks = 80;
    }

    public static final class Boulder {
        public int growTicks = 80;
        public double minSize = 0.4;
        public double maxSize = 1.6;
        public double damageMultiplier = 2.0;
        public double minDamageShare = 0.4;
        public double minShrapnelRadius = 1.5;
        public double maxShrapnelRadius = 4.0;
        public double shrapnelShare = 0.75;
        public double speedMultiplier = 0.85;
        public double knockback = 1.0;
    }

    public static final class Waterbending {
        public double reach = 4.0;
        public double halfAngle = 70.0;
        public double pushMultiplier = 1.9;
        public double lift = 0.3;
        /**
         * Ticks without a swing before the stream resets.
         */
        public int idleResetTicks = 60;
        /** The length of a swing, in ticks. */
        public int swingTicks = 5;
        public int fadeTicks = 7;
    }

    public static final class Fireball {
        public double damageMultiplier = 0.8;
        public double radiusMultiplier = 0.45;
        public double explosionPower = 1.5;
    }

    public Wizard wizard = new Wizard();

    public static final class Wizard {
        public boolean naturalSpawns = true;
        public int spawnWeight = 5;
        public boolean spawnInNether = true;
        /** Minimum runes nearby casters must know before wizards spawn. */
        public int spawnRequiresRunes = 4;
        public double spawnPlayerRadius = 96.0;
        public int windUpTicks = 18;
        public int recoveryTicks = 22;
        public double castAboveCommitmentFraction = 0.7;
        public double maxMana = 720.0;
        public double manaRegenPerSecond = 56.0;
        public double favouredSchoolChance = 0.7;
        public double favouredCommitmentFraction = 0.72;
        public double favouredTierThreeChance = 0.35;
        public double offSchoolCommitmentFraction = 0.25;
        public double retreatWithin = 7.0;
        public double engageWithin = 20.0;
        public double minimumCastRange = 2.0;
        public double retreatSpeedMultiplier = 1.35;
        public int strafeFlipTicks = 40;
        public double novaRange = 5.0;
        public double blastRange = 13.0;
        public boolean kiteWhileCasting = true;
    }

    public Tags tags = new Tags();

    public static final class Tags {
        public double wetDestabilizeMultiplier = 1.35;
        public double brittleShatterMultiplier = 1.40;
        public double markedDamageMultiplier = 1.20;
        public int drowningPulseTicks = 20;
        public double drowningPulseDamage = 1.0;
        public int drowningTicks = 60;
        public double secondStrokeStrength = 1.6;
    }

    public RuneStrokes runeStrokes = new RuneStrokes();

    public static final class RuneStrokes {
        public double maxDropToGround = 16.0;
        /** Flame column. */
        public double flameRadius = 2.0;
        public int flameFollowTicks = 10;
        public int flameFuseTicks = 10;
        public double flameDamageShare = 1.0;
        /** Frostbite. */
        public double frostbiteRadius = 1.5;
        public int frostbitePulses = 5;
        public int frostbitePulseInterval = 20;
        public int frostbiteFreezePerPulse = 30;
        /** Static field. */
        public double staticRadius = 2.5;
        public int staticLifetimeTicks = 60;
        public double staticDamageShare = 1.2;
        /** Vortex. */
        public double vortexRadius = 2.5;
        public int vortexLifetimeTicks = 80;
        public double vortexSlow = 0.75;
        public double vortexSinkDepth = 0.9;
        /** Gravity well. */
        public double gravityRadius = 3.0;
        public int gravityLifetimeTicks = 80;
        public double gravityReach = 8.0;
        public double gravityPull = 3.0;
        public double gravitySlamDamageShare = 0.8;
        /** Updraft. */
        public double updraftRadius = 1.5;
        public int updraftLifetimeTicks = 100;
        public double updraftLaunchSpeed = 1.3;
        /** Prison. */
        public double prisonRadius = 3.0;
        public int prisonLifetimeTicks = 100;
    }

    public Compat compat = new Compat();

    public static final class Compat {
        // When true, spell mana defers to RPG Mana when it is installed.
        public boolean deferManaToRpgMana = true;
        public double rpgManaDebtFraction = 1.0;
        public boolean blockCastingInDebt = true;
        public boolean retargetArmorAttributes = true;
        public boolean useForeignSpellPower = true;
        /** Spell family -> foreign spell power attribute. */
        public Map<String, String> spellPowerAttributes = new LinkedHashMap<>(Map.of(
                "ignite", "spell_power:fire",
                "extract", "spell_power:frost",
                "destabilize", "spell_power:lightning",
                "project", "spell_power:arcane"));
        public double foreignSpellPowerReference = 20.0;
        /**
         * Map.of and List.of values are immutable, so the defaults are copied into mutable
         * collections.
         */
        public List<String> freezeManaRegenAttributes = new ArrayList<>(List.of(
                "rpgmana:manaregen",
                "irons_spellbooks:mana_regen"));
    }

    public Magnitude magnitude = new Magnitude();

    public static final class Magnitude {
        public double referenceSpellPower = 6.0;

        /**
         * Which axis each spell family emphasizes by default.
         */
        public Map<String, String> tierEmphasis = new LinkedHashMap<>(Map.of(
                "ignite", "DAMAGE",
                "extract", "DURATION",
                "destabilize", "DAMAGE",
                "liquefy", "AREA",
                "condense", "AREA",
                "mobilize", "FORCE",
                "project", "DAMAGE"
        ));
    }


    public Scaling scaling = new Scaling();
    public static final class Scaling {
        public double baseDamagePerPower = 4.0;
        public double projectMissilePower = 2.0;
        public double projectAnnihilatorPower = 1.0;
        /** Distance in blocks at which the annihilator's damage starts to fall off. */
        public double annihilatorFalloffStartBlocks = 8.0;
        /** Lowest share of the annihilator's damage left after falloff. */
        public double annihilatorFalloffMinShare = 0.65;
        public double baseRadiusPerPower = 3.5;
        /** Fraction of the radius receiving the full force before edge falloff. */
        public double falloffFullRadiusShare = 0.35;
        /** Remaining effect strength at the edge of the radius. */
        public double falloffEdgeIntensity = 0.35;
        public double maxRadius = 24.0;
        public double baseProjectileSpeed = 1.1;
        public double maxProjectileSpeed = 3.0;
        public double baseKnockback = 0.8;
        public double baseExplosionPower = 0.9;
        public double maxExplosionPower = 6.0;
        public boolean spellExplosionsBreakBlocks = false;
        public double baseEffectDurationTicks = 60.0;
        public double baseSummonCount = 1.0;
        public int maxSummonCount = 8;
        public double baseSummonSeconds = 30.0;
        public int slamWindowTicks = 40;
        public double slamMinimumSpeed = 0.3;
        public double slamDamagePerSpeed = 3.0;
        public double maxSlamDamage = 9.0;
    }

    public Dripstone dripstone = new Dripstone();
    public static final class Dripstone {
        /** Whether dripstone effects are enabled at all. */
        public boolean enabled = true;
        public int impalePinTicks = 60;
        /** A ceiling is searched for this many blocks up, and this fraction of it must be covered. */
        public int ceilingScanHeight = 12;
        public double minCeilingCoverage = 0.35;
        public double maxRadius = 16.0;
        public int rainDurationTicks = 100;
        public double caveDurationBonus = 0.75;
        public int rainPulseTicks = 8;
        public double spikesPerPulsePerBlock = 0.5;
        public int maxSpikesPerPulse = 12;
        public int spikeFormTicks = 25;
        public double fallDamagePerBlock = 1.0;
        public double maxFallDamage = 6.0;
        public int waveRingIntervalTicks = 3;
        public int waveSpikeLifetimeTicks = 30;
        public double waveDamage = 1.2;
        public double waveLift = 0.45;
    }

    public Catastrophe catastrophe = new Catastrophe();
    public static final class Catastrophe {
        public double curveScale = 0.8;
        public double curveExponent = 2.2;
        public double maxChance = 0.98;
        public double severityFloor = 0.02;
        public double severityToStrength = 1.0;
        public double maxStrength = 4.0;
        public boolean enabled = true;
    }

    // --- earlier shipped values, so the migration can recognise an untouched default ---

    /** The tier-two and tier-three fractions shipped before absolute thresholds became the default. */
    private static final double LEGACY_TIER_TWO_FRACTION_SHIPPED = 0.4;
    private static final double LEGACY_TIER_THREE_FRACTION_SHIPPED = 0.7;
    /** The flat spell power per use and its ceiling shipped before they became shares. */
    private static final double LEGACY_SPELL_POWER_PER_USE = 1.5;
    private static final double LEGACY_SPELL_POWER_MAX = 6.0;
    /** The base damage per power shipped before it was raised. */
    private static final double LEGACY_BASE_DAMAGE_PIERCED = 2.5;

    /**
     * Steps run oldest first and each one is gated on the version it was read with. A file several
     * versions old therefore passes through every later step in turn. In this class it is called
     * only on a config pushed by a server.
     */
    private void migrate() {
        // A file already at the current version is never migrated again. This is what lets an
        // empty startingRunes list survive once it has been stamped 10.
        if (configVersion >= CURRENT_VERSION) return;

        // Each per-use tattoo value becomes exactly its ceiling divided by the places per track;
        // the ceilings are left as they are.
        if (configVersion < 1) {
            // The value is clamped to at least 1, so a zero or negative placesPerTrack cannot
            // divide a ceiling into Infinity or a negative share. placesPerTrack itself is left
            // unchanged.
            int places = Math.max(1, tattoos.placesPerTrack);
            // The result only decides whether to log. The per-use values below are overwritten
            // either way. All five checks run because the non-short-circuit | is used.
            boolean moved = differsFromShare(tattoos.borrowedPowerPerUse, tattoos.borrowedPowerMax, places)
                    | differsFromShare(tattoos.attunementPerUse, tattoos.attunementMax, places)
                    | differsFromShare(tattoos.inspirationPerUse, tattoos.inspirationMax, places)
                    | differsFromShare(tattoos.wardsPerUse, tattoos.wardsMax, places)
                    | differsFromShare(tattoos.spellPowerPerUse, tattoos.spellPowerMax, places);
            // With the defaults, 200 / 4 = 50, 400 / 4 = 100, 2.0 / 4 = 0.5, 0.20 / 4 = 0.05 and
            // 1.0 / 4 = 0.25.
            tattoos.borrowedPowerPerUse = tattoos.borrowedPowerMax / places;
            tattoos.attunementPerUse = tattoos.attunementMax / places;
            tattoos.inspirationPerUse = tattoos.inspirationMax / places;
            tattoos.wardsPerUse = tattoos.wardsMax / places;
            tattoos.spellPowerPerUse = tattoos.spellPowerMax / places;
            if (moved) MoMana.LOGGER.info(
                    "Rescaled tattoo tracks to {} places each; a shared capacity needs every track"
                            + " finishable within it. Ceilings are unchanged.", places);
        }

        // Retune the tier curve, only where the file still held the old shipped value.
        if (configVersion < 2) {
            // A new instance carries this build's defaults. Each value below is replaced only when
            // it still equals the old literal given to isShipped.
            MoManaConfig shipped = new MoManaConfig();
            boolean retuned = false;
            if (isShipped(tiers.tierTwoEmphasisGrowth, 2.0)) {
                tiers.tierTwoEmphasisGrowth = shipped.tiers.tierTwoEmphasisGrowth;
                retuned = true;
            }
            if (isShipped(tiers.tierThreeEmphasisGrowth, 3.2)) {
                tiers.tierThreeEmphasisGrowth = shipped.tiers.tierThreeEmphasisGrowth;
                retuned = true;
            }
            if (isShipped(tiers.tierThreeManaFraction, 1.0)) {
                tiers.tierThreeManaFraction = shipped.tiers.tierThreeManaFraction;
                retuned = true;
            }
            if (isShipped(groundEffects.wetDestabilizeMultiplier, 1.5)) {
                groundEffects.wetDestabilizeMultiplier = shipped.groundEffects.wetDestabilizeMultiplier;
                retuned = true;
            }
            if (retuned) MoMana.LOGGER.info(
                    "Retuned the tier curve: committing more mana used to buy a worse exchange rate"
                            + " than casting Tier I again. Values you had changed yourself were left alone.");
        }

        // Adopt the spiral meter's defaults.
        if (configVersion < 3) {
            MoManaConfig shipped = new MoManaConfig();
            // Unlike the other steps, this one overwrites the meter settings whether or not the
            // user had changed them.
            casting.meterStyle = shipped.casting.meterStyle;
            casting.spiralMeterRadius = shipped.casting.spiralMeterRadius;
            casting.spiralZoomDepthAtReferencePool = shipped.casting.spiralZoomDepthAtReferencePool;
            casting.spiralGateSlowdown = shipped.casting.spiralGateSlowdown;
            casting.spiralGateSlowWidth = shipped.casting.spiralGateSlowWidth;
            MoMana.LOGGER.info("Adopted the spiral meter's defaults. Set casting.meterStyle back to"
                    + " BAR for the flat bar; every other value is untouched.");
        }

        // Retune spell damage for armour piercing, only where the old shipped values remain.
        if (configVersion < 5) {
            MoManaConfig shipped = new MoManaConfig();
            boolean pierced = false;
            // A value of 6.0 is moved to this build's default here. A file that held 2.5 instead
            // is handled by the version 7 step.
            if (isShipped(scaling.baseDamagePerPower, 6.0)) {
                scaling.baseDamagePerPower = shipped.scaling.baseDamagePerPower;
                pierced = true;
            }
            if (isShipped(scaling.baseExplosionPower, 1.6)) {
                scaling.baseExplosionPower = shipped.scaling.baseExplosionPower;
                pierced = true;
            }
            if (isShipped(scaling.slamDamagePerSpeed, 6.0)) {
                scaling.slamDamagePerSpeed = shipped.scaling.slamDamagePerSpeed;
                pierced = true;
            }
            if (isShipped(scaling.maxSlamDamage, 20.0)) {
                scaling.maxSlamDamage = shipped.scaling.maxSlamDamage;
                pierced = true;
            }
            if (isShipped(dripstone.fallDamagePerBlock, 2.0)) {
                dripstone.fallDamagePerBlock = shipped.dripstone.fallDamagePerBlock;
                pierced = true;
            }
            if (isShipped(dripstone.maxFallDamage, 12.0)) {
                dripstone.maxFallDamage = shipped.dripstone.maxFallDamage;
                pierced = true;
            }
            if (isShipped(dripstone.waveDamage, 2.0)) {
                dripstone.waveDamage = shipped.dripstone.waveDamage;
                pierced = true;
            }
            if (isShipped(groundEffects.destabilizedDamage, 1.5)) {
                groundEffects.destabilizedDamage = shipped.groundEffects.destabilizedDamage;
                pierced = true;
            }
            if (pierced) MoMana.LOGGER.info(
                    "Retuned spell damage for armour piercing: armour used to remove about half of"
                            + " a large hit and three quarters of a small one, so the old values"
                            + " would now land roughly doubled. Values you had changed yourself were"
                            + " left alone.");
        }

        // Tattoo spell power became a share of a school's baseline instead of flat spell power.
        if (configVersion < 6) {
            MoManaConfig shipped = new MoManaConfig();
            // Both values must still be the old flat defaults. If only one matches, both are kept
            // and the warning below is logged.
            if (isShipped(tattoos.spellPowerPerUse, LEGACY_SPELL_POWER_PER_USE)
                    && isShipped(tattoos.spellPowerMax, LEGACY_SPELL_POWER_MAX)) {
                tattoos.spellPowerPerUse = shipped.tattoos.spellPowerPerUse;
                tattoos.spellPowerMax = shipped.tattoos.spellPowerMax;
                // With the defaults, 0.25 and 1.0 are logged as +25% and +100%.
                MoMana.LOGGER.info("School tattoos are now a share of a school's baseline: +{}% each,"
                        + " up to +{}%. The doubling is unchanged; it now survives a staff being held.",
                        Math.round(tattoos.spellPowerPerUse * 100), Math.round(tattoos.spellPowerMax * 100));
            } else {
                MoMana.LOGGER.warn("tattoos.spellPowerPerUse/Max are now shares of a school's"
                        + " baseline rather than flat spell power. Yours are {} and {}, which were not"
                        + " the shipped values, so they were left alone - check they still mean what you"
                        + " intended.", tattoos.spellPowerPerUse, tattoos.spellPowerMax);
            }
        }

        // Raise base spell damage if the file still held the previous shipped value.
        if (configVersion < 7) {
            MoManaConfig shipped = new MoManaConfig();
            if (isShipped(scaling.baseDamagePerPower, LEGACY_BASE_DAMAGE_PIERCED))
            {
                scaling.baseDamagePerPower = shipped.scaling.baseDamagePerPower;
                MoMana.LOGGER.info("Raised base spell damage from {} to {}; every family and tier"
                        + " moves with it.", LEGACY_BASE_DAMAGE_PIERCED, scaling.baseDamagePerPower);
            }
        }
        // Move untouched fractional thresholds to absolute ones, and resize wizards to match.
        if (configVersion < 8) {
            MoManaConfig shipped = new MoManaConfig();
            // This applies only while the file still uses fraction mode with both shipped
            // fractions, compared with the same 1e-9 tolerance as isShipped. The tier thresholds
            // themselves are not touched, so the file's absolute values are the ones that take
            // effect.
            if (tiers.thresholdMode == ThresholdMode.FRACTION_OF_MAX_MANA
                    && Math.abs(tiers.tierTwoManaFraction - LEGACY_TIER_TWO_FRACTION_SHIPPED) < 0.000000001
                    && Math.abs(tiers.tierThreeManaFraction - LEGACY_TIER_THREE_FRACTION_SHIPPED) < 0.000000001) {
                tiers.thresholdMode = shipped.tiers.thresholdMode;
                MoMana.LOGGER.info("Moved tier thresholds from fractions of maximum mana to {} / {}"
                        + " mana.", tiers.tierTwoManaThreshold, tiers.tierThreeManaThreshold);
                // Wizards are resized only when the threshold mode was switched above and all
                // three of their values are still the old defaults.
                if (isShipped(wizard.maxMana, 180.0)
                        && isShipped(wizard.manaRegenPerSecond, 14.0)
                        && isShipped(wizard.offSchoolCommitmentFraction, 0.30)) {
                    wizard.maxMana = shipped.wizard.maxMana;
                    wizard.manaRegenPerSecond = shipped.wizard.manaRegenPerSecond;
                    wizard.offSchoolCommitmentFraction = shipped.wizard.offSchoolCommitmentFraction;
                    MoMana.LOGGER.info("Resized wizards to {} mana to suit the new tier boundaries.",
                            wizard.maxMana);
                }
            }
        }

        // An empty or missing starting set is filled with the default seven runes.
        if (configVersion < 10 && (progression.startingRunes == null
                || progression.startingRunes.isEmpty())) {
            // Before version 10, an empty list is treated as unset and filled. This includes one
            // that was left empty on purpose.
            progression.startingRunes = Progression.defaultStartingRunes();
            MoMana.LOGGER.info("Every caster now starts knowing all seven first strokes. Empty"
                    + " progression.startingRunes to earn them by advancement again.");
        }

        // The version is stamped even when no step changed anything, so the same steps never run
        // twice on one object.
        configVersion = CURRENT_VERSION;
    }

    /** Whether a value equals a previously shipped default. */
    private static boolean isShipped(double value, double legacy) {
        // A value read back from JSON may differ from the literal by rounding, so equality is
        // tested within 1e-9.
        return Math.abs(value - legacy) < 1e-9;
    }

    /** Whether a per-use value differs from its ceiling divided into the given number of places. */
    private static boolean differsFromShare(double perUse, double max, int places) {
        // Returns true when the value is off its derived share, for example 60 against 200 / 4 =
        // 50.
        return Math.abs(perUse - max / places) > 1e-9;
    }

    public static MoManaConfig get() {
        return INSTANCE;
    }

    /** The shipped defaults, stamped with the current config version. */
    public static MoManaConfig freshFile() {
        MoManaConfig fresh = new MoManaConfig();
        // A new MoManaConfig carries version 0. Without this stamp, the next load() would archive
        // the file that was just written.
        fresh.configVersion = CURRENT_VERSION;
        return fresh;
    }

    /**
     * Replaces the current and local values with the shipped defaults, saves them, and returns them.
     */
    public static MoManaConfig resetToDefaults() {
        // The same object becomes both INSTANCE and local, so the save() below writes these
        // defaults, and serverAuthoritative is cleared even during a server session.
        MoManaConfig fresh = freshFile();
        INSTANCE = fresh;
        local = fresh;
        serverAuthoritative = false;
        dev.solbevan.mo_mana.compat.ForeignSpellPower.invalidate();
        save();
        return fresh;
    }

    public static void replaceForTesting(MoManaConfig replacement) {
        INSTANCE = replacement;
        local = replacement;
        serverAuthoritative = false;
    }

    public static boolean isServerAuthoritative() {
        return serverAuthoritative;
    }

    public static String toJson() {
        // This serializes INSTANCE, which during a session holds the server's values, unlike
        // save().
        return GSON.toJson(INSTANCE);
    }

    /**
     * Applies a config pushed by the server. The server's values are authoritative, except for
     * the client-side input and meter settings below, which follow the local config.
     */
    public static void applyServerConfig(String json) {
        try {
            MoManaConfig fromServer = GSON.fromJson(json, MoManaConfig.class);
            // Gson returns null for an empty or all-whitespace payload, so that case is ignored
            // quietly and the current values stay in place.
            if (fromServer == null) return;
            fromServer.fillMissingSections();
            // Sections must be filled before migrate() runs, because its steps read tiers,
            // tattoos, scaling, dripstone, wizard and the other sections without null checks.
            fromServer.migrate();
            // Input settings stay the player's own.
            fromServer.casting.penSensitivity = local.casting.penSensitivity;
            fromServer.casting.retryOnFailedRune = local.casting.retryOnFailedRune;
            // The meter's appearance stays the player's own.
            fromServer.casting.meterStyle = local.casting.meterStyle;
            fromServer.casting.spiralMeterRadius = local.casting.spiralMeterRadius;
            fromServer.casting.spiralZoomDepthAtReferencePool = local.casting.spiralZoomDepthAtReferencePool;
            // Only INSTANCE is replaced. local keeps the file's values, so save() during a session
            // never writes the server's numbers and restoreLocalConfig() can put the file's values
            // back.
            INSTANCE = fromServer;
            serverAuthoritative = true;
            // Called on every swap of INSTANCE here, in load, reset and restore, so that
            // ForeignSpellPower never works from the previous object.
            dev.solbevan.mo_mana.compat.ForeignSpellPower.invalidate();
        } catch (Exception e) {
            // Any failure leaves INSTANCE and serverAuthoritative exactly as they were before the
            // call.
            MoMana.LOGGER.error("Rejected malformed config from server; keeping local values.", e);
        }
    }

    /** Restores the local values after a server session ends. */
    public static void restoreLocalConfig() {
        // Outside a server session this does nothing, so it is safe to call more than once.
        if (serverAuthoritative) {
            INSTANCE = local;
            serverAuthoritative = false;
            dev.solbevan.mo_mana.compat.ForeignSpellPower.invalidate();
        }
    }

    private static Path path() {
        return Platform.getConfigFolder().resolve("mo_mana.json");
    }

    public static void load() {
        Path file = path();
        try {
            if (Files.exists(file)) {
                MoManaConfig loaded = GSON.fromJson(Files.readString(file), MoManaConfig.class);
                // A file without configVersion loads as 0, so it always counts as outdated.
                // Raising CURRENT_VERSION therefore archives and replaces every existing file on
                // the next load, and migrate() is not applied to it.
                if (loaded != null && isOutdated(loaded.configVersion)) {
                    // An outdated file is archived and replaced with fresh defaults, not merged.
                    archive(file, loaded.configVersion);
                    MoMana.LOGGER.info("Config file was version {}; this build ships version {} and"
                                    + " has written a fresh one. The old file is kept beside it as"
                                    + " {}, so any tuning can be re-applied from there.",
                            loaded.configVersion, CURRENT_VERSION, backupName(loaded.configVersion));
                    INSTANCE = freshFile();
                } else if (loaded != null) {
                    INSTANCE = loaded;
                    INSTANCE.fillMissingSections();
                }
            } else {
                // A first start writes the shipped defaults stamped with this version, so the next
                // load does not take the new file for an outdated one.
                INSTANCE = freshFile();
            }
            // local must be set before save(), which writes local rather than INSTANCE.
            local = INSTANCE;
            serverAuthoritative = false;
            dev.solbevan.mo_mana.compat.ForeignSpellPower.invalidate();
            save();
        } catch (Exception e) {
            MoMana.LOGGER.error("Failed to read {}; falling back to defaults.", file, e);
            // The fallback is neither saved nor stamped with a version, so the unreadable file
            // stays on disk untouched.
            INSTANCE = new MoManaConfig();
            local = INSTANCE;
            serverAuthoritative = false;
        }
    }

    /** True for any version below the one this build ships, including files that never
     *  declared one. */
    public static boolean isOutdated(int fileVersion) {
        // For example, version 9 is outdated while version 10 is not. A file from a newer build,
        // above 10, is loaded as it is.
        return fileVersion < CURRENT_VERSION;
    }

    private static String backupName(int oldVersion) {
        // For example, version 7 gives mo_mana.json.v7.bak beside the config.
        return "mo_mana.json.v" + oldVersion + ".bak";
    }

    /** Renames the old file rather than deleting it. */
    private static void archive(Path file, int oldVersion) {
        try {
            // REPLACE_EXISTING overwrites an earlier backup that has the same version number.
            Files.move(file, file.resolveSibling(backupName(oldVersion)),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            MoMana.LOGGER.warn("Could not keep a backup of the previous config", e);
        }
    }

    /**
     * Writes the local values, never ones pushed by a server.
     */
    public static void save() {
        try {
            Path file = path();
            Files.createDirectories(file.getParent());
            // This writes local, which is the file's values, and never INSTANCE while a server's
            // values are active.
            Files.writeString(file, GSON.toJson(local));
        } catch (IOException e) {
            MoMana.LOGGER.error("Failed to write config", e);
        }
    }

    /** Replaces null sections and collections with defaults. */
    private void fillMissingSections() {
        if (mana           == null) mana           = new Mana();
        if (casting        == null) casting        = new Casting();
        if (tiers          == null) tiers          = new Tiers();
        // Each parent section is filled before its own collections are checked, so these field
        // reads cannot hit a null section.
        if (tiers.outputOverrides == null) tiers.outputOverrides = new LinkedHashMap<>();
        if (tiers.instabilityOverrides == null) tiers.instabilityOverrides = new LinkedHashMap<>();
        if (groundEffects  == null) groundEffects  = new GroundEffects();
        if (tattoos        == null) tattoos        = new Tattoos();
        if (staves         == null) staves         = new Staves();
        // Only this map of Staves is refilled. The other maps keep whatever the JSON gave them.
        if (staves.bossGreaterRunegraftChances == null) staves.bossGreaterRunegraftChances
                = new Staves().bossGreaterRunegraftChances;
        if (compat         == null) compat         = new Compat();
        if (wizard         == null) wizard         = new Wizard();
        if (magnitude      == null) magnitude      = new Magnitude();
        if (magnitude.tierEmphasis == null) magnitude.tierEmphasis = new LinkedHashMap<>();
        if (progression == null) progression = new Progression();
        if (runeStrokes == null) runeStrokes = new RuneStrokes();
        if (tags == null) tags = new Tags();
        // A null list is filled, but an empty one is kept as an empty list.
        if (progression.startingRunes == null)
            progression.startingRunes = Progression.defaultStartingRunes();
        if (progression.runeAdvancements == null)
            progression.runeAdvancements = RuneAdvancements.defaults();
        if (conjuration == null) conjuration = new Conjuration();
        if (scaling == null) scaling = new Scaling();
        if (catastrophe == null) catastrophe = new Catastrophe();
        if (dripstone == null) dripstone = new Dripstone();
    }
}
