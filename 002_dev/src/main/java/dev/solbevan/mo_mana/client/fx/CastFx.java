/*
 * Tracks each caster's wind-up and short-lived palm flashes on the client, spawns motes into one
 * bounded shared pool, and draws cores, flashes and motes both in world space and in first person.
 * tick() runs once per client tick. It collects the casters who are winding up, creates or
 * refreshes a Charge for each, adds a ready pulse when a charge completes, spawns wind-up motes,
 * drops charges whose caster stopped, then ages the motes and flashes. onRelease() removes the
 * caster's charge and adds one or two release flashes along with mote bursts. Tick, release, surge
 * and both render paths share static collections keyed by entity id.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxAnchor;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.Mote;
import dev.solbevan.atlasvfx.MotePool;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.client.ClientCastingPoses;
import dev.solbevan.mo_mana.client.ClientCharge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hand-held cast effects: wind-up cores at the palms, release flashes and the motes both spawn.
 */
public final class CastFx {
    /**
     * Pool capacity. Every spawn loop stops once hasRoom() is false, so motes owed past this limit
     * are dropped, not queued.
     */
    private static final int MAX_MOTES = 1600;
    /**
     * Compared squared in visible(): a caster is shown only while its squared distance is below 64
     * * 64 = 4096.
     */
    private static final double RANGE = 64.0;
    /** Draw scale for the local player's own hands in first person. */
    private static final float FIRST_PERSON_SCALE = 0.5f;
    /** Main-hand share of the charge rate while a wind-up charges. */
    private static final float MAIN_HAND_SHARE = 0.35f;

    /**
     * Release flash lifetime in ticks. drawFlash's t runs from 0 to 1 over this span.
     */
    private static final int FLASH_TICKS = 7;
    /**
     * Lifetime of the ready pulse added when a charge first reaches full progress.
     */
    private static final int READY_TICKS = 6;
    /**
     * Trail motes are spawned only while a release flash's age is below this. With FLASH_TICKS at
     * 7, the last tick of a release has no trail.
     */
    private static final int TRAIL_TICKS = 6;

    /**
     * Shared by wind-up, burst and trail spawns and drawn by both render paths.
     */
    private static final MotePool MOTES = new MotePool(MAX_MOTES);
    /**
     * Keyed by entity id. Membership here also decides Hand.held(), so anchored motes stop being
     * held once the caster's charge is removed.
     */
    private static final Map<Integer, Charge> CHARGES = new HashMap<>();
    /**
     * Aged in tickFlashes and removed once a flash's age reaches its life.
     */
    private static final List<Flash> FLASHES = new ArrayList<>();
    /**
     * Shared source for spawn jitter and for each Flash's seed.
     */
    private static final Random RANDOM = new Random();

    /**
     * Static-only holder; never instantiated.
     */
    private CastFx() {
    }

    /** One caster's wind-up in progress. */
    private static final class Charge {
        /**
         * World time of the first tick this caster was seen winding. progress() and the core's
         * animation age are measured from it.
         */
        final long startTick;
        final int chargeTicks;

        /** Re-resolved each tick from the rune being wound up. */
        CastFxStyle style;

        /**
         * Set once, when progress first reaches 1, so the ready pulse fires only once per charge.
         */
        boolean ready;

        /** Fractional mote owed per {@code [hand][layer]} from the previous tick. */
        final float[][] carry = new float[2][16];

        Charge(long startTick, int chargeTicks, CastFxStyle style) {
            this.startTick = startTick;
            // Clamped to at least 1 so progress() never divides by zero. A configured 0 gives a
            // charge that reads full one tick after it starts.
            this.chargeTicks = Math.max(1, chargeTicks);
            this.style = style;
        }
    }

    /** A live hand anchor for motes that follow the caster's palm; held while the caster still charges. */
    private record Hand(int entityId, class_1306 arm, boolean inView) implements FxAnchor {
        @Override
        public boolean held() {
            // Holds only while the caster has a live Charge. Release, cancel or clear() all end
            // it.
            return CHARGES.containsKey(entityId);
        }

        @Override
        public @Nullable class_243 position(float tickDelta) {
            // In first person the view-space palm is used and tickDelta is ignored.
            if (inView) return viewPalm(arm);
            class_638 world = class_310.method_1551().field_1687;
            // The entity is looked up on every call, so a caster that is gone or is not a
            // class_1309 yields null.
            return world != null && world.method_8469(entityId) instanceof class_1309 caster
                    ? HandAnchors.world(caster, arm, tickDelta)
                    : null;
        }
    }

    /**
     * One flash at a palm: a release, or the ready pulse when a charge completes.
     */
    private static final class Flash {
        final int entityId;
        final class_1306 arm;
        final CastFxStyle style;
        /** {@code null} for the ready pulse at the end of a wind-up. */
        final @Nullable ReleaseKind kind;
        final int tier;
        /**
         * The caster's facing, captured at creation and fixed for the flash's whole life.
         */
        final class_243 forward;
        /**
         * Drawn once per flash so that its petal layout and sprite rotation stay the same on every
         * frame.
         */
        final int seed;
        /**
         * Ticks before removal: FLASH_TICKS for releases, READY_TICKS for the ready pulse.
         */
        final int life;

        /** Whether a flat ring is drawn around the caster's body. */
        final boolean bodyRing;

        /**
         * Incremented once per tick in tickFlashes. Renderers add tickDelta to it.
         */
        int age;

        Flash(int entityId, class_1306 arm, CastFxStyle style, @Nullable ReleaseKind kind, int tier,
              class_243 forward, int life, boolean bodyRing) {
            this.entityId = entityId;
            this.arm = arm;
            this.style = style;
            this.kind = kind;
            this.tier = tier;
            this.forward = forward;
            this.seed = RANDOM.nextInt();
            this.life = life;
            this.bodyRing = bodyRing;
        }
    }

    /**
     * Drops all motes, charges, flashes and cached hand anchors. tick() calls this whenever the
     * world or player is missing.
     */
    public static void clear() {
        MOTES.clear();
        CHARGES.clear();
        FLASHES.clear();
        HandAnchors.clear();
    }

    // ---- client tick -----------------------------------------------------------------------

    public static void tick(class_310 client) {
        class_638 world = client.field_1687;
        // With no world or player, all effect state is discarded, so nothing survives into the
        // next world.
        if (world == null || client.field_1724 == null) {
            clear();
            return;
        }
        long now = world.method_8510();

        // Hand anchors are pruned once every 20 ticks, when the time is a multiple of 20.
        if (now % 20 == 0) HandAnchors.prune();
        // Scales every spawn count and rate computed in this tick.
        float density = MoManaFx.density();

        Set<Integer> winding = new HashSet<>();
        for (var entry : ClientCastingPoses.all().entrySet()) {
            // A caster counts as winding if its broadcast pose is charging, or if it is a wizard
            // whose pose stage is active.
            if (entry.getValue().charging() || isWizardWindingUp(world, entry.getKey(), entry.getValue())) {
                winding.add(entry.getKey());
            }
        }
        // The local player's own charge is tracked separately from the broadcast poses.
        if (ClientCharge.winding()) winding.add(client.field_1724.method_5628());

        for (var entityId : winding) {
            // Skipped casters stay in the winding set. A charge that already exists therefore
            // survives the retainAll below while its caster is out of view, but no new charge is
            // created for it.
            if (!(world.method_8469(entityId) instanceof class_1309 caster) || !visible(client, caster)) continue;
            // The style is re-resolved every tick from the current rune's family. An unknown rune
            // falls back to CastFxStyles.of(null).
            CastFxStyle style = CastFxStyles.of(familyOf(windingRune(client, entityId)));
            // Wizards use the wizard wind-up length and every other caster uses the casting charge
            // length.
            int windUpTicks = caster instanceof WizardEntity
                    ? MoManaConfig.get().wizard.windUpTicks
                    : MoManaConfig.get().casting.chargeTicks;
            // startTick and chargeTicks are fixed when the caster is first seen, so a config
            // change does not affect a wind-up already in progress.
            Charge charge = CHARGES.computeIfAbsent(entityId,
                    id -> new Charge(now, windUpTicks, style));
            charge.style = style;
            // Example: a charge started at tick 100 with 20 charge ticks reaches progress 1 at
            // tick 120, and that tick adds the ready pulse at the off-hand.
            float progress = progress(charge, now, 0);
            if (!charge.ready && progress >= 1) {
                charge.ready = true;
                // Ready pulse once the charge completes.
                FLASHES.add(new Flash(entityId, offArm(caster), style, null, 0, HandAnchors.facing(caster, 1), READY_TICKS, false));
            }
            windUp(world, caster, charge, progress, density);
        }

        // A caster who stopped charging without releasing (cancel) loses their wind-up too.
        CHARGES.keySet().retainAll(winding);

        // Motes are ticked before flashes, so trail motes spawned in tickFlashes are first
        // advanced on the next tick.
        tickMotes();
        tickFlashes(world, density);
    }

    // ---- release ---------------------------------------------------------------------------

    public static void onRelease(int entityId, ReleaseKind kind, @Nullable class_2960 runeId, int tier) {
        // Ordinary releases are not catastrophic.
        onRelease(entityId, kind, runeId, tier, false);
    }

    public static void onRelease(int entityId, ReleaseKind kind, @Nullable class_2960 runeId, int tier,
                                 boolean catastrophic) {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        // If the caster can't be found or isn't visible, its charge is still removed so the
        // wind-up ends, but no flash or burst is made.
        if (world == null || !(world.method_8469(entityId) instanceof class_1309 caster) || !visible(client, caster)) {
            CHARGES.remove(entityId);
            return;
        }
        Charge charge = CHARGES.remove(entityId);
        // Style priority: the released rune's family, then the style the charge last resolved,
        // then the default style.
        CastFxStyle style = runeId != null ? CastFxStyles.of(familyOf(runeId))
                : charge != null ? charge.style : CastFxStyles.of(null);
        style = CastFxStyles.maybeCatastrophic(style, catastrophic);
        // Tier is clamped to 0..2. For example, tier 5 becomes 2, which gives a burst count scale
        // of 1 + 0.35 * 2 = 1.7.
        tier = class_3532.method_15340(tier, 0, 2);
        float density = MoManaFx.density();
        class_243 forward = HandAnchors.facing(caster, 1);
        class_1306 arm = offArm(caster);

        // Only the off-hand flash of a FLOURISH draws the ring around the body.
        FLASHES.add(new Flash(entityId, arm, style, kind, tier, forward, FLASH_TICKS, kind == ReleaseKind.FLOURISH));
        burst(world, caster, arm, style, kind, tier, forward, density);
        if (kind == ReleaseKind.FLOURISH) {
            // Both hands discharge; the main hand's burst is thinner.
            class_1306 other = arm.method_5928();
            FLASHES.add(new Flash(entityId, other, style, kind, tier, forward, FLASH_TICKS, false));
            // The second hand's burst uses 60% of the density. For example, a recipe that yields
            // 10 motes at density 1 yields 6 here.
            burst(world, caster, other, style, kind, tier, forward, density * 0.6f);
        }
    }

    /**
     * How strongly the caster's hands are charging or releasing, from 0 to 1: a ramp over the
     * wind-up, then the fading release flash.
     */
    public static float surge(int entityId, float tickDelta) {
        // Stays 0 when the caster has neither a charge nor a release flash.
        float wound = 0;
        Charge charge = CHARGES.get(entityId);
        class_310 client = class_310.method_1551();
        if (charge != null && client.field_1687 != null) {
            // Ramps from 0.25 at the start of a wind-up to 0.8 at full charge. Halfway through, it
            // gives 0.25 + 0.55 * 0.5 = 0.525.
            wound = 0.25f + 0.55f * progress(charge, client.field_1687.method_8510(), tickDelta);
        }
        for (Flash flash : FLASHES) {
            // Ready pulses (kind null) are ignored, so only release flashes raise the value.
            if (flash.entityId != entityId || flash.kind == null) continue;
            // Each release fades linearly. A 7-tick flash at age 3 with tickDelta 0.5 gives 1 -
            // 3.5 / 7 = 0.5. The strongest of the charge and all flashes wins.
            wound = Math.max(wound, 1 - (flash.age + tickDelta) / flash.life);
        }
        return class_3532.method_15363(wound, 0, 1);
    }

    // ---- client tick: wind-up --------------------------------------------------------------

    private static void windUp(class_638 world, class_1309 caster, Charge charge, float progress, float density) {
        CastFxStyle style = charge.style;
        // Starts thin and fills in as the charge completes.
        float rate = (0.3f + 0.7f * progress) * density;
        class_1306 arm = offArm(caster);
        // Hand index 0 (the off-hand) spawns at the full rate and index 1 at MAIN_HAND_SHARE. The
        // index also selects the carry row.
        class_1306[] hands = {arm, arm.method_5928()}; // off-hand leads
        for (int hand = 0; hand < 2; hand++) {
            class_1306 h = hands[hand];
            float share = hand == 0 ? 1 : MAIN_HAND_SHARE;
            int layer = 0;
            // Layer numbers follow recipe order. Only the first 16 recipes accrue motes, because
            // owe() returns 0 beyond the carry array.
            for (MoteRecipe recipe : style.charge()) {
                int spawn = owe(charge.carry[hand], layer++, recipe.rate() * rate * share);
                // When the pool is full, the remaining whole motes owed this tick are lost,
                // because owe() has already subtracted them from the carry.
                for (int i = 0; i < spawn && MOTES.hasRoom(); i++) {
                    spawnCharging(caster, h, recipe);
                }
            }
        }
    }

    /** Accrue fractional rate and return the whole motes owed this tick. */
    private static int owe(float[] carry, int layer, float amount) {
        if (layer >= carry.length) return 0;
        carry[layer] += amount;
        int whole = (int) carry[layer];
        carry[layer] -= whole;
        return whole;
    }

    private static void spawnCharging(class_1309 caster, class_1306 arm, MoteRecipe recipe) {
        // Motes from a first-person caster are flagged as in view and drawn by renderFirstPerson.
        boolean inView = HandAnchors.firstPerson(caster);
        // Orbit and gather converge on the palm, so they attach to a live hand; everything else
        // is released free from the palm.
        float bodyScale = inView ? FIRST_PERSON_SCALE : caster.method_55693();
        if (recipe.motion() == Motion.GATHER || recipe.motion() == Motion.ORBIT) {
            // The anchored mote follows the Hand record's live palm position for as long as the
            // charge is held.
            MOTES.add(Mote.anchored(recipe, new Hand(caster.method_5628(), arm, inView), RANDOM, bodyScale));
            return;
        }
        // Free motes start at the palm as it stands at the end of the tick (tickDelta 1).
        class_243 palm = HandAnchors.world(caster, arm, 1);
        class_243 velocity;
        if (recipe.motion() == Motion.FALL) {
            // Droplets: released from just below the palm with a slight drift, then fall.
            velocity = new class_243((RANDOM.nextDouble() - 0.5) * 0.01, -0.005, (RANDOM.nextDouble() - 0.5) * 0.01);
            palm = palm.method_1031(0, -0.06 * bodyScale, 0);
        } else { // other motions spread out and rise
            Vector3f dir = randomUnit();
            // The direction is not renormalised. Horizontal components are halved and the vertical
            // part lies between 0.5 and 1, so these motes always start upward, scaled by the
            // recipe speed.
            velocity = new class_243(dir.x * 0.5, Math.abs(dir.y) * 0.5 + 0.5, dir.z * 0.5).method_1021(recipe.speed());
        }
        // Free in-view motes use a fixed 0.6 scale rather than FIRST_PERSON_SCALE.
        MOTES.add(Mote.free(recipe, palm, velocity, RANDOM, inView ? 0.6f : bodyScale));
    }

    // ---- release bursts --------------------------------------------------------------------

    private static void burst(class_638 world, class_1309 caster, class_1306 arm, CastFxStyle style,
                              ReleaseKind kind, int tier, class_243 forward, float density) {
        class_243 origin = HandAnchors.world(caster, arm, 1);
        // First-person bursts are drawn at 0.5 * 1.6 = 0.8. Other casters use their own body
        // scale.
        float bodyScale = HandAnchors.firstPerson(caster) ? FIRST_PERSON_SCALE * 1.6f : caster.method_55693();
        // Tier 0, 1 and 2 scale the burst count by 1, 1.35 and 1.7.
        float tierScale = 1 + 0.35f * tier;

        for (MoteRecipe recipe : style.burst()) {
            // Example: a recipe rate of 10 at tier 2 and density 1 gives round(17) = 17 motes,
            // fewer if the pool fills.
            int count = Math.round(recipe.rate() * tierScale * density);
            for (int i = 0; i < count && MOTES.hasRoom(); i++) {
                class_243 dir = scatter(kind, forward);
                // Each mote's speed varies from 0.55 to 1.3 times the recipe speed, and is raised
                // a further 15% per tier.
                double speed = recipe.speed() * (0.55 + RANDOM.nextDouble() * 0.75) * (1 + 0.15 * tier);
                MOTES.add(Mote.free(recipe, origin, dir.method_1021(speed), RANDOM, bodyScale));
            }
        }
    }

    /** Direction of one released mote, by release kind. */
    private static class_243 scatter(ReleaseKind kind, class_243 forward) {
        Vector3f jitter = randomUnit();
        // The jitter is a unit vector from randomUnit(). For a throw, 0.55 of it is added to the
        // facing and the result is normalised.
        if (kind == ReleaseKind.THROW) {
            // A throw sprays forward in a cone.
            return forward.method_1031(jitter.x * 0.55, jitter.y * 0.55, jitter.z * 0.55).method_1029();
        }
        // Other releases spread outward and rise.
        return new class_243(jitter.x, Math.abs(jitter.y) * 0.4 + 0.1, jitter.z).method_1029();
    }

    private static void tickMotes() {
        // The pool advances and expires its own motes.
        MOTES.tick();
    }

    // ---- client tick: flashes --------------------------------------------------------------

    private static void tickFlashes(class_638 world, float density) {
        for (Iterator<Flash> it = FLASHES.iterator(); it.hasNext(); ) {
            Flash flash = it.next();
            // A release leaves a short mote trail at the palm for its first few ticks.
            if (flash.kind != null && flash.age < TRAIL_TICKS && !flash.style.burst().isEmpty()
                    && world.method_8469(flash.entityId) instanceof class_1309 caster) {
                MoteRecipe recipe = flash.style.burst().get(0);
                class_243 palm = HandAnchors.world(caster, flash.arm, 1);
                // At least one mote per tick. Density 0.2 gives round(0.4) = 0, which is raised to
                // 1.
                int count = Math.max(1, Math.round(2 * density));
                for (int i = 0; i < count && MOTES.hasRoom(); i++) {
                    Vector3f jitter = randomUnit();
                    MOTES.add(Mote.free(recipe, palm,
                            new class_243(jitter.x * 0.015, jitter.y * 0.015, jitter.z * 0.015),
                            RANDOM, HandAnchors.firstPerson(caster) ? 0.5f : 0.8f));
                }
            }
            // The age is bumped after the trail check, so a flash with a life of 7 is seen at ages
            // 0 through 6 and then removed.
            if (++flash.age >= flash.life) it.remove();
        }
    }

    // ---- world rendering -------------------------------------------------------------------

    public static void renderWorld(WorldRenderHook.Context ctx) {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        // Nothing is drawn without a world or without the render context's consumers and matrices.
        if (world == null || ctx.consumers() == null || ctx.matrices() == null) return;
        // Skips building a painter when there is nothing to draw.
        if (MOTES.isEmpty() && CHARGES.isEmpty() && FLASHES.isEmpty()) return;

        float tickDelta = ctx.tickDelta();
        FxPainter fx = FxPainter.world(ctx.consumers(), ctx.matrices().method_23760().method_23761(),
                new Quaternionf(ctx.camera().method_23767()), ctx.camera().method_19326());
        // Per-frame palm cache, fresh each frame so every pass uses positions for this tickDelta.
        Map<Long, class_243> cache = new HashMap<>();
        drawWorld(fx, world, cache, tickDelta);
        // Finishes the painter only after every pass has been drawn.
        fx.finish();
    }

    private static void drawWorld(FxPainter fx, class_638 world, Map<Long, class_243> cache, float tickDelta) {
        // Every pass redraws all charges, flashes and motes. The palm cache keeps hand positions
        // from being recomputed for each pass.
        for (FxPass pass : FxPass.ordered()) {
            fx.begin(pass);
            for (var entry : CHARGES.entrySet()) {
                if (!(world.method_8469(entry.getKey()) instanceof class_1309 caster)) continue;
                if (HandAnchors.firstPerson(caster)) continue; // the camera's own hand draws itself
                Charge charge = entry.getValue();
                // The animation age includes tickDelta, so pulses and sprite cycles move smoothly
                // between ticks.
                float age = world.method_8510() - charge.startTick + tickDelta;
                float progress = progress(charge, world.method_8510(), tickDelta);
                class_1306 arm = offArm(caster);
                float bodyScale = caster.method_55693();
                // The off-hand core uses the caster's full scale and the entity id as its seed.
                // The main-hand core is drawn at 45% with seed id + 1, so the two cores' sprite
                // variation differs.
                drawCore(fx, world, palm(cache, caster, arm, tickDelta), charge, progress, age, bodyScale, caster.method_5628());
                drawCore(fx, world, palm(cache, caster, arm.method_5928(), tickDelta), charge, progress, age,
                        bodyScale * 0.45f, caster.method_5628() + 1);
                // Marked casters show the charge flowing from the shoulder to the palm.
                if (TattooFx.isMarked(caster) && !caster.method_5767()) {
                    TattooFx.flow(fx, HandAnchors.shoulder(caster, arm, tickDelta),
                            palm(cache, caster, arm, tickDelta), progress, caster.field_6012 + tickDelta);
                }
            }
            for (Flash flash : FLASHES) {
                if (!(world.method_8469(flash.entityId) instanceof class_1309 caster)) continue;
                // The body ring is drawn even for a first-person caster, before the first-person
                // skip below.
                if (flash.bodyRing) drawBodyRing(fx, caster, flash, palm(cache, caster, flash.arm, tickDelta), tickDelta);
                if (HandAnchors.firstPerson(caster)) continue; // the view flash draws itself
                class_243 f = flash.forward;
                drawFlash(fx, palm(cache, caster, flash.arm, tickDelta),
                        new Vector3f((float) f.field_1352, (float) f.field_1351, (float) f.field_1350),
                        flash, tickDelta, caster.method_55693());
            }
            // World pass of the pool: motes not in view, with -1 passed for light.
            MOTES.draw(fx, world, false, tickDelta, -1);
        }
    }

    // ---- first-person rendering ------------------------------------------------------------

    /**
     * Draws the local player's own cores, flashes and in-view motes in view space.
     */
    public static void renderFirstPerson(class_4587 matrices, class_4597.class_4598 consumers, float tickDelta, int light) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // First-person drawing happens only for the local player while HandAnchors reports first
        // person and method_5767 is false.
        if (player == null || client.field_1687 == null || !HandAnchors.firstPerson(player)
                || player.method_5767()) return;

        Charge charge = CHARGES.get(player.method_5628());
        boolean flash = FLASHES.stream().anyMatch(f -> f.entityId == player.method_5628());
        boolean mote = MOTES.anyInView();
        // Returns before flushing when there is no charge, flash or in-view mote to draw.
        if (charge == null && !flash && !mote) return;
        // Flush pending batches before and after drawing.
        consumers.method_22993();

        // Only the rotation of the current pose is kept. The painter then uses an identity matrix
        // and a zero origin, because viewPalm() already gives view-space positions.
        Quaternionf cameraRot = new Matrix4f(matrices.method_23760().method_23761()).getNormalizedRotation(new Quaternionf());
        FxPainter fx = FxPainter.world(consumers, new Matrix4f(), cameraRot, class_243.field_1353);
        class_1306 arm = offArm(player);
        // The live look vector, not the flash's stored forward, orients first-person flashes.
        class_243 look = player.method_5828(tickDelta);
        Vector3f forward = new Vector3f((float) look.field_1352, (float) look.field_1351, (float) look.field_1350);

        for (FxPass pass : FxPass.ordered()) {
            fx.begin(pass);
            if (charge != null) {
                float age = client.field_1687.method_8510() - charge.startTick + tickDelta;
                float progress = progress(charge, client.field_1687.method_8510(), tickDelta);
                // No world is passed, so the core's light is sampled with a null world.
                drawCore(fx, null, viewPalm(arm), charge, progress, age, FIRST_PERSON_SCALE, player.method_5628());
                drawCore(fx, null, viewPalm(arm.method_5928()), charge, progress, age, FIRST_PERSON_SCALE * 0.45f,
                        player.method_5628() + 1);
            }
            for (Flash f : FLASHES) {
                if (f.entityId != player.method_5628()) continue;
                drawFlash(fx, viewPalm(f.arm), forward, f, tickDelta, FIRST_PERSON_SCALE);
            }
            // In-view motes take the hand light passed in by the caller.
            MOTES.draw(fx, null, true, tickDelta, light);
        }
        consumers.method_22993();
    }

    // ---- shared draws ----------------------------------------------------------------------

    /**
     * One held charge core at a palm, growing and pulsing with the charge.
     */
    private static void drawCore(FxPainter fx, @Nullable class_638 world, class_243 palm, Charge charge,
                                 float progress, float age, float scale, int seed) {
        CastFxStyle style = charge.style;
        // Size combines the grow curve of progress, the pulse, and the caller's scale.
        float pulse = CastFxCurves.pulse(age, progress, charge.ready);
        float size = CastFxCurves.grow(progress) * pulse * scale;
        // Sky light is sampled once and used only by LIT layers. Other layers are drawn full
        // bright.
        int sky = FxLight.at(world, palm);

        if (style.rift()) {
            // Rift styles hold a dark hole ringed with glow.
            float diameter = 0.085f * size;
            // A rift's ring is 8% wider than the hole so the glow sits just outside it.
            fx.rift(palm, diameter, age * 0.004f);
            fx.ring(palm, fx.facing(), diameter * 1.08f, 0.035f * size, style.glow(), 0.85f);
        }
        // The outer glow's alpha rises from 0.30 to 0.60 with progress.
        fx.glow(palm, 0.34f * size, style.glow(), 0.30f + 0.30f * progress);
        for (CastFxStyle.CoreLayer layer : style.core()) {
            // Layers with a cycle loop their sprite animation over cycleTicks.
            float life = layer.cycleTicks() > 0 ? (age / layer.cycleTicks()) % 1 : 0;
            fx.sprite(layer.blend(), layer.sprite(), life, seed, layer.cycleTicks() > 0, palm,
                    layer.size() * size, age * layer.spinPerTick(), layer.tint(),
                    layer.alpha() * (0.45f + 0.55f * progress),
                    layer.blend() == FxBlend.LIT ? sky : FxLight.FULL_BRIGHT, false);
        }
        // Hot centre point.
        fx.glow(palm, 0.10f * size, style.hot(), 0.70f + 0.25f * progress);
    }

    /**
     * One flash: the ready pulse, or a release with glow, optional rift and sprite, radial petals,
     * and for a throw shards along its axis plus a muzzle ring.
     */
    private static void drawFlash(FxPainter fx, class_243 palm, Vector3f forward, Flash flash, float tickDelta, float scale) {
        CastFxStyle style = flash.style;
        float t = class_3532.method_15363((flash.age + tickDelta) / flash.life, 0, 1);
        // Quadratic fade: at t = 0.5 the strength is 0.25.
        float life = (1 - t) * (1 - t);

        if (flash.kind == null) {
            // Ready pulse: a quick swell and an expanding ring.
            float size = 0.32f * scale;
            // The ready pulse's glow swells from 0.8 to 1.4 times its size while its ring widens
            // from 0.4 to 2.0 times and thins to nothing.
            fx.glow(palm, size * (0.8f + 0.6f * t), style.glow(), 0.8f * life);
            fx.glow(palm, size * 0.3f, style.hot(), 1 * life);
            fx.ring(palm, fx.facing(), size * (0.4f + 1.6f * t), size * 0.22f * (1 - t), style.hot(), 0.9f * (1 - t));
            return;
        }

        // Example: tier 2 at scale 1 gives 0.5 * 1.5 = 0.75.
        float size = 0.5f * (1 + 0.25f * flash.tier) * scale;
        // Petals grow in over the first part of the flash.
        float snap = Math.min(1, t / 0.18f);

        // A throw's flash sits slightly ahead of the palm.
        boolean launched = flash.kind == ReleaseKind.THROW;
        class_243 core = launched ? palm.method_1031(forward.x * 0.12f * scale, forward.y * 0.12f * scale,
                forward.z * 0.12f * scale) : palm;

        if (style.rift()) {
            // The hole opens with the flash and seals as it fades.
            float open = (float) Math.sin(Math.PI * Math.min(1, t * 1.4f));
            float rift = size * 0.55f * open;
            fx.rift(core, rift, t * 0.5f);
            fx.ring(core, fx.facing(), rift * 1.06f, size * 0.08f, style.glow(), 0.9f * open);
        }
        fx.glow(core, size * (0.6f + 0.6f * snap), style.glow(), 0.85f * life);
        fx.glow(core, size * 0.35f * (1 - 0.5f * t), style.hot(), 1 * life);
        if (style.releaseSprite() != null) {
            // The sprite's rotation comes from the seed, so it stays fixed for the flash's whole
            // life.
            fx.sprite(FxBlend.EMISSIVE, style.releaseSprite(), t, flash.seed, true, core,
                    size * 1.7f * (0.7f + 0.5f * t), flash.seed * 0.37f, style.releaseTint(), 0.9f * (1 - t), FxLight.FULL_BRIGHT, false);
        }

        // Radial petals: across the throw axis for a throw, facing the camera otherwise.
        Vector3f n;
        Vector3f u;
        Vector3f v;
        // A throw builds an orthonormal basis around its axis. Other releases use the
        // camera-facing axes so the petals lie in the view plane.
        if (launched) {
            n = new Vector3f(forward).normalize();
            u = perpendicular(n);
            v = new Vector3f(n).cross(u).normalize();
        } else {
            u = fx.facing().transform(new Vector3f(1, 0, 0));
            v = fx.facing().transform(new Vector3f(0, 1, 0));
            n = fx.facing().transform(new Vector3f(0, 0, 1));
        }
        // Seeded from the flash, so every frame repeats the same petal layout. The order of
        // nextFloat calls here and in the shard loop has to stay the same to keep it stable.
        Random petals = new Random(flash.seed);
        // Six petals at tier 0, up to ten at tier 2.
        int count = 6 + 2 * flash.tier;
        float spin = petals.nextFloat() * (float) (Math.PI * 2);
        for (int i = 0; i < count; i++) {
            // Evenly spaced rays, each jittered by up to ±0.2 radians.
            float ray = spin + i * (float) (Math.PI * 2) / count + (petals.nextFloat() - 0.5f) * 0.4f;
            Vector3f dir = new Vector3f(u).mul((float) Math.cos(ray)).add(new Vector3f(v).mul((float) Math.sin(ray)));
            Vector3f out = new Vector3f(n).cross(dir).normalize(); // the petal's width direction
            // Length grows with snap and shrinks to 70% by the end of the flash.
            float length = size * (1.1f + 0.7f * petals.nextFloat()) * snap * (1 - 0.3f * t);
            fx.petal(core, dir, out, length, size * 0.22f, style.hot(), style.glow(), 0.9f * life);
        }

        if (launched) {
            // Three shards along the throw axis.
            for (int i = 0; i < 3; i++) {
                // Three shards spaced 120° apart around the axis, starting at the same random spin
                // as the petals.
                float ray = spin + i * (float) (Math.PI * 2) / 3;
                Vector3f out = new Vector3f(u).mul((float) Math.cos(ray)).add(new Vector3f(v).mul((float) Math.sin(ray)));
                fx.petal(core, n, out, size * (2 + 0.6f * petals.nextFloat()) * snap, size * 0.38f, style.hot(), style.glow(), 0.8f * life);
            }
            // An expanding ring around the throw axis.
            Quaternionf flat = new Quaternionf().rotationTo(0, 0, 1, n.x, n.y, n.z);
            fx.ring(core, flat, size * (0.3f + 1.6f * t), size * 0.25f * (1 - t), style.glow(), 0.7f * (1 - t));
        }
    }

    /**
     * A flat ring around the caster's body at palm height that widens and fades.
     */
    private static void drawBodyRing(FxPainter fx, class_1309 caster, Flash flash, class_243 palm, float tickDelta) {
        // Uses the same 0..1 age fraction as drawFlash.
        float t = class_3532.method_15363((flash.age + tickDelta) / flash.life, 0, 1);
        double x = class_3532.method_16436(tickDelta, caster.field_6014, caster.method_23317());
        double z = class_3532.method_16436(tickDelta, caster.field_5969, caster.method_23321());
        // The horizontal position comes from the caster's two stored positions blended by
        // tickDelta. The height is taken from the palm.
        class_243 at = new class_243(x, palm.field_1351, z);
        // A quarter turn about X lays the ring flat.
        Quaternionf flat = new Quaternionf().rotationX((float) (Math.PI / 2));
        // The ring grows 25% per tier and scales with the caster's body.
        float size = caster.method_55693() * (1 + 0.25f * flash.tier);
        // An outer glow ring widens to 2.6 times size and an inner hot ring to 1.8 times. Both
        // thin and fade out as t reaches 1.
        fx.ring(at, flat, size * (0.4f + 2.2f * t), size * 0.30f * (1 - t), flash.style.glow(), 0.75f * (1 - t));
        fx.ring(at, flat, size * (0.3f + 1.5f * t), size * 0.12f * (1 - t), flash.style.hot(), 0.6f * (1 - t));
    }

    private static class_243 palm(Map<Long, class_243> cache, class_1309 caster, class_1306 arm, float tickDelta) {
        // Entity id shifted left one bit, with the arm ordinal in the low bit. Id 5 with ordinal 1
        // gives key 11.
        long key = ((long) caster.method_5628() << 1) | arm.ordinal();
        return cache.computeIfAbsent(key, k -> HandAnchors.world(caster, arm, tickDelta));
    }

    /** Palm position for first-person drawing. */
    private static class_243 viewPalm(class_1306 arm) {
        // Falls back to a rest position when no view hand is available, as the HandAnchors method
        // name states.
        Vector3f p = HandAnchors.viewOrRest(arm);
        return new class_243(p.x, p.y, p.z);
    }

    private static float progress(Charge charge, long now, float tickDelta) {
        // Example: a start of 100, 20 charge ticks, now 110 and tickDelta 0.5 give 10.5 / 20 =
        // 0.525, clamped to 0..1.
        return class_3532.method_15363((now - charge.startTick + tickDelta) / charge.chargeTicks, 0, 1);
    }

    /**
     * Wizards count as winding up while their pose stage is active.
     */
    private static boolean isWizardWindingUp(class_638 world, int entityId, CastingPose pose) {
        // Both conditions must hold: a pose stage that is active and an entity that is a
        // WizardEntity.
        return pose.stage().isActive() && world.method_8469(entityId) instanceof WizardEntity;
    }

    /** The caster's off-hand arm, where a cast begins. */
    private static class_1306 offArm(class_1309 caster) {
        // The arm opposite the one method_6068 returns.
        return caster.method_6068().method_5928();
    }

    private static boolean visible(class_310 client, class_1297 caster) {
        // Needs a local player, method_5756 false for that player, and a squared distance under
        // RANGE squared.
        return client.field_1724 != null && !caster.method_5756(client.field_1724)
                && caster.method_5858(client.field_1724) < RANGE * RANGE;
    }

    private static @Nullable class_2960 windingRune(class_310 client, int entityId) {
        CastingPose pose = ClientCastingPoses.all().get(entityId);
        // A rune in the broadcast pose wins. Only the local player falls back to the rune from its
        // local charge.
        if (pose != null && pose.rune() != null) return pose.rune();
        if (client.field_1724 != null && entityId == client.field_1724.method_5628()) {
            RuneDefinition rune = ClientCharge.rune();
            return rune == null ? null : rune.id();
        }
        return null;
    }

    private static @Nullable ManaManipulation familyOf(@Nullable class_2960 runeId) {
        // A null or unregistered rune id yields a null family, which CastFxStyles maps to its
        // default.
        RuneDefinition rune = runeId == null ? null : RuneDefinitionRegistry.get(runeId);
        return rune == null ? null : rune.manipulation();
    }

    private static Vector3f perpendicular(Vector3f n) {
        // The helper axis is swapped when n is nearly vertical so the cross product can't collapse
        // toward zero.
        Vector3f helper = Math.abs(n.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        return helper.cross(n).normalize();
    }

    private static Vector3f randomUnit() {
        Vector3f v;
        do {
            v = new Vector3f(RANDOM.nextFloat() * 2 - 1, RANDOM.nextFloat() * 2 - 1, RANDOM.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 0.001f || v.lengthSquared() > 1);
        return v.normalize();
    }
}
