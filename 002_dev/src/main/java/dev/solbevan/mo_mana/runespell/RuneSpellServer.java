package dev.solbevan.mo_mana.runespell;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.network.RuneSpellS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;
import dev.solbevan.mo_mana.rune.PracticeTracker;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6025;

/**
 * Server side of the rune spells: places the zones, runs each kind's loop while a zone is alive,
 * and discharges its burst when it expires.
 */
public final class RuneSpellServer {
    /**
     * Ids only ever grow, so a rune id is never reused while its end message may still be in
     * flight to clients.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** Range within which players are sent rune spell payloads. */
    private static final double TRACKING_RANGE = 96.0;
    /** Ticks between a Static zone's periodic zaps of the bodies standing on it. */
    private static final int STATIC_CHARGE_INTERVAL = 10;

    /** Bodies Updraft threw upward, whose fall distance is capped in {@link #tickLaunches}. */
    private static final Map<class_1309, Launch> LAUNCHED = new WeakHashMap<>();
    /**
     * Launch height and the world tick of takeoff; tickLaunches measures fall and airborne time
     * against these.
     */
    private record Launch(double fromY, long at) { }

    private RuneSpellServer() { }

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_LEVEL_POST.register(RuneSpellServer::tick);
        // Once per server tick: apply the wanted rune holds, then track Updraft landings.
        TickEvent.SERVER_POST.register(server -> {
            RuneHolds.apply();
            tickLaunches();
        });
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(RuneSpells::clear);
        // Holds and launch tracking are static and outlive any one world, so they are dropped when
        // the server stops rather than on world unload.
        LifecycleEvent.SERVER_STOPPING.register(server -> { RuneHolds.releaseAll(); LAUNCHED.clear(); });
    }

    /**
     * Places a zone from a resolved cast. Anchors to the struck mob when the cast landed on one;
     * otherwise just off the targeted position, dropped to the ground.
     */
    public static boolean place(SpellContext context) {
        ManaManipulation family = context.composition().manipulation();
        RuneKind kind = RuneKind.forFamily(family.id().method_12832());
        // Families with no rune kind place nothing and report failure to the caller.
        if (kind == null) return false;
        class_3218 world = context.world();
        class_1309 caster = context.caster();
        MoManaConfig.RuneStrokes cfg = MoManaConfig.get().runeStrokes;

        // A host must be a different, living mob; casting onto yourself or a corpse places a
        // ground zone instead.
        class_1309 host = context.targetEntity() instanceof class_1309 living
                && living != caster && living.method_5805() ? living : null;
        class_243 from = host != null ? host.method_19538()
                : context.targetPosition().method_1020(context.direction().method_1021(0.2));
        class_243 ground = RuneSpells.groundBelow(world, from, cfg.maxDropToGround);
        // The refund happens here, before any older rune is ended, so a fizzle leaves the caster's
        // existing zone untouched.
        if (ground == null) { fizzle(context); return false; }

        // One active spell per caster per kind: the older one ends with its burst.
        for (RuneSpell old : RuneSpells.snapshot(world))
            if (old.kind() == kind && old.owner().equals(caster.method_5667())) end(world, old, true);

        // Only kinds with follow time keep the host; -1 marks a fixed zone and is what
        // updateAnchor checks.
        int hostId = host != null && kind.followTicks() > 0 ? host.method_5628() : -1;
        // Horizontal position comes from the host, height from the ground found below it.
        class_243 center = host != null ? new class_243(host.method_23317(), ground.field_1351, host.method_23321()) : ground;
        RuneSpell rune = new RuneSpell(
                NEXT_ID.incrementAndGet(), kind, context.rune().id(), caster.method_5667(), center,
                hostId, world.method_8510(), kind.lifetimeTicks(), kind.followTicks(), kind.radius(), context);
        // The rune is registered before the payload is sent, so a tick can never see a
        // client-known rune that the server lacks.
        RuneSpells.add(world, rune);

        RuneSpellS2CPayload payload = RuneSpellS2CPayload.of(rune);
        for (class_3222 player : Watchers.around(world, center, TRACKING_RANGE))
            NetworkManager.sendToPlayer(player, payload);
        sound(world, center, class_3417.field_15119, 0.8f, 1.4f);
        SpellFx.burst(world, family, center.method_1031(0, 0.2, 0), rune.radius() * 0.5, 12);
        return true;
    }

    /** No ground in reach: refund the spent mana and tell the player. */
    private static void fizzle(SpellContext context) {
        // Only a positive difference is refunded; a cast that cost nothing or gained mana refunds
        // nothing.
        double spent = context.manaBefore() - context.manaAfter();
        if (spent > 0) ManaManager.of(context.caster()).addMana(spent);
        class_3222 player = context.casterPlayer();
        if (player != null) player.method_7353(
                class_2561.method_43471("message.mo_mana.rune_no_ground").method_27692(class_124.field_1080), true);
    }

    private static void end(class_3218 world, RuneSpell rune, boolean finale) {
        // The ended flag makes end idempotent: a rune replaced by a newer cast and also expiring
        // in the same tick bursts only once.
        if (rune.ended) return;
        rune.ended = true;
        // Occupants are gathered before removal, so the burst sees the zone as it stood in its
        // last tick.
        if (finale) finale(world, rune, occupants(world, rune));
        RuneSpells.remove(world, rune.id());
        RuneSpellS2CPayload payload = RuneSpellS2CPayload.ended(rune.id());
        for (class_3222 player : Watchers.around(world, rune.center(), TRACKING_RANGE))
            NetworkManager.sendToPlayer(player, payload);
    }

    private static void tick(class_3218 world) {
        List<RuneSpell> runes = RuneSpells.snapshot(world);
        if (runes.isEmpty()) return;
        long now = world.method_8510();

        for (RuneSpell rune : runes) {
            // Runes ended earlier in this tick are still in the snapshot and are skipped here.
            if (rune.ended || rune.context == null) continue;
            // The anchor moves before occupants are found, so a following zone acts where its host
            // now stands.
            RuneSpells.updateAnchor(world, rune);
            List<class_1309> on = occupants(world, rune);
            during(world, rune, on, rune.age(now));
            // The zone runs its during effects for the end tick too, then bursts.
            if (now >= rune.endTick()) end(world, rune, true);
        }
    }

    /**
     * The living things the zone acts on: alive, not a spectator, inside the zone, and, unless the
     * kind affects the caster, not on the caster's side.
     */
    private static List<class_1309> occupants(class_3218 world, RuneSpell rune) {
        class_243 c = rune.center();
        double r = rune.radius();
        // The box reaches 0.5 below the center and up to the kind's reach plus 2, as a coarse
        // prefilter; rune.contains does the exact test.
        class_238 box = new class_238(c.field_1352 - r, c.field_1351 - 0.5, c.field_1350 - r,
                c.field_1352 + r, c.field_1351 + rune.kind().reach() + 2, c.field_1350 + r);
        return world.method_8390(class_1309.class, box, body ->
                body.method_5805() && !body.method_7325() && rune.contains(body)
                        && (rune.kind().affectsCaster() || !isCastersSide(rune, body)));
    }

    /** Whether the body is on the rune owner's side or a teammate of the caster. */
    private static boolean isCastersSide(RuneSpell rune, class_1309 body) {
        if (rune.isOwnersSide(body)) return true;
        class_1309 caster = rune.context.caster();
        // A null caster cannot have teammates, so only the owner check applies.
        return caster != null && caster.method_5722(body);
    }

    private static void during(class_3218 world, RuneSpell rune, List<class_1309> on, int age) {
        ManaManipulation family = rune.context.composition().manipulation();
        class_243 c = rune.center();
        MoManaConfig.RuneStrokes cfg = MoManaConfig.get().runeStrokes;

        switch (rune.kind()) {
            case FLAME -> {
                if (age % 3 == 0) SpellFx.wisp(world, family, c.method_1031(0, 0.15, 0), rune.radius() * 0.6, 3);
                // The sound plays once, when the follow time runs out, which is when a following
                // flame zone settles.
                if (age == rune.followTicks()) sound(world, c, class_3417.field_15057, 0.9f, 1.3f);
            }
            case FROSTBITE -> {
                // Clamped to 1 so a zero or negative config value cannot divide by zero.
                int interval = Math.max(1, cfg.frostbitePulseInterval);
                // Pulse numbers start at 1 because age 0 is skipped; with interval 20 the pulses
                // fall at ages 20, 40, 60 as pulses 1, 2, 3.
                if (age > 0 && age % interval == 0) pulseFrost(world, rune, on, age / interval, interval);
            }
            case STATIC -> {
                if (age % STATIC_CHARGE_INTERVAL == 0)
                    for (class_1309 body : on) {
                        family.afflict(world, rune.context.caster(), body, rune.context.magnitude(), 1.0);
                        practice(rune, body);
                    }
                if (age % 4 == 0) SpellFx.wisp(world, family, c.method_1031(0, 0.2, 0), rune.radius() * 0.7, 3);
            }
            case VORTEX -> {
                for (class_1309 body : on) {
                    RuneHolds.want(body, RuneHolds.Hold.SINKING);
                    RuneHolds.want(body, RuneHolds.Hold.GROUNDED);
                    practice(rune, body);
                }
                if (age % 4 == 0) SpellFx.wisp(world, family, c.method_1031(0, 0.1, 0), rune.radius() * 0.8, 4);
            }
            case GRAVITY -> {
                for (class_1309 body : on) {
                    RuneHolds.want(body, RuneHolds.Hold.GROUNDED);
                    // Only bodies off the ground are made heavy.
                    if (!body.method_24828()) RuneHolds.want(body, RuneHolds.Hold.HEAVY);
                    practice(rune, body);
                }
                if (age % 5 == 0) SpellFx.wisp(world, family, c.method_1031(0, 0.1, 0), rune.radius() * 0.8, 3);
            }
            case UPDRAFT -> {
                for (class_1309 body : on) {
                    // Each body is launched once per rune, and only while near the zone's floor.
                    if (body.method_23318() - c.field_1351 > 1.0 || !rune.launched.add(body.method_5667())) continue;
                    launch(body, cfg.updraftLaunchSpeed);
                    practice(rune, body);
                    sound(world, body.method_19538(), class_3417.field_49044.comp_349(), 0.8f, 1.1f);
                    SpellFx.burst(world, family, body.method_19538(), 0.6, 10);
                }
                if (age % 4 == 0) SpellFx.wisp(world, family, c.method_1031(0, 0.3, 0), rune.radius() * 0.6, 3);
            }
            case PRISON -> {
                // Confinement itself happens in RuneSpells.constrainMove.
                for (class_1309 body : on) practice(rune, body);
                if (age % 5 == 0) SpellFx.wisp(world, family, c.method_1031(0, 0.5, 0), rune.radius(), 4);
            }
        }
    }

    /** Each frost pulse freezes harder than the last, up to a cap. */
    private static void pulseFrost(class_3218 world, RuneSpell rune, List<class_1309> on, int pulse, int interval) {
        ManaManipulation family = rune.context.composition().manipulation();
        // Freeze added grows with each pulse; with interval 20 and 10 per pulse, pulse 3 adds 40 +
        // 30 = 70 ticks.
        int add = interval * 2 + MoManaConfig.get().runeStrokes.frostbiteFreezePerPulse * pulse;
        // The cap bounds the total frozen ticks, not the amount added, so repeated pulses stop at
        // 140 + 2 × interval.
        int cap = 140 + interval * 2;
        for (class_1309 body : on) {
            body.method_32317(Math.min(cap, body.method_32312() + add));
            family.afflict(world, rune.context.caster(), body, rune.context.magnitude(), 0.5);
            practice(rune, body);
        }
        SpellFx.nova(world, family, rune.center().method_1031(0, 0.1, 0), rune.radius(), 0);
        sound(world, rune.center(), class_3417.field_27853, 0.7f, 0.8f + 0.1f * pulse);
    }

    /** The expiry burst of the kinds that have one. */
    private static void finale(class_3218 world, RuneSpell rune, List<class_1309> on) {
        // A rune with no cast context has no damage values to burst with.
        if (rune.context == null) return;
        SpellContext context = rune.context;
        ManaManipulation family = context.composition().manipulation();
        MoManaConfig.RuneStrokes cfg = MoManaConfig.get().runeStrokes;
        class_243 c = rune.center();
        double baseDamage = SpellScaling.damage(context.power(), family.damageMultiplier());

        switch (rune.kind()) {
            case FLAME -> {
                SpellFx.explosion(world, family, c.method_1031(0, 0.4, 0), rune.radius(), 1);
                sound(world, c, class_3417.field_15152.comp_349(), 0.9f, 1.2f);
                for (class_1309 body : on) {
                    // The falloff radius is 0.5 beyond the zone, so bodies at the rim still take
                    // some damage.
                    double f = SpellEffects.falloff(c, body, rune.radius() + 0.5);
                    SpellEffects.damage(body, family.damageSource(context), baseDamage * cfg.flameDamageShare * f);
                    family.afflict(world, context.caster(), body, context.magnitude(), 1.0);
                    practice(rune, body);
                }
            }
            case STATIC -> {
                ManaArcs.column(world, c, 12, 2);
                SpellFx.blast(world, family, c.method_1031(0, 0.2, 0), rune.radius(), 1);
                SpellFx.explosion(world, family, c.method_1031(0, 0.3, 0), rune.radius() * 0.8, 1);
                SpellFx.nova(world, family, c.method_1031(0, 0.1, 0), rune.radius(), 1);
                sound(world, c, class_3417.field_14956, 1.2f, 1.1f);
                sound(world, c, class_3417.field_14865, 0.7f, 1.5f);
                for (class_1309 body : on) {
                    ManaArcs.draw(world, c.method_1031(0, 0.2, 0),
                            body.method_19538().method_1031(0, body.method_17682() * 0.5, 0), 1);
                    double f = SpellEffects.falloff(c, body, rune.radius() + 0.5);
                    SpellEffects.damage(body, family.damageSource(context), baseDamage * cfg.staticDamageShare * f);
                    family.afflict(world, context.caster(), body, context.magnitude(), 1.0);
                    practice(rune, body);
                }
            }
            case GRAVITY -> {
                SpellFx.nova(world, family, c.method_1031(0, 0.1, 0), rune.radius(), 1);
                sound(world, c, class_3417.field_14833, 0.6f, 0.6f);
                // The 3.0 base means a slam always causes some fall damage, even at zero spell
                // damage.
                float slam = (float) (3.0 + baseDamage * cfg.gravitySlamDamageShare);
                for (class_1309 body : on) {
                    if (body.method_24828()) continue; // only airborne bodies are slammed down
                    body.method_18800(body.method_18798().field_1352 * 0.2, -2.5, body.method_18798().field_1350 * 0.2);
                    // field_6037 is set so the new velocity is sent to the client; the raised fall
                    // distance then makes landing deal the slam damage.
                    body.field_6037 = true;
                    body.field_6017 = Math.max(body.field_6017, slam);
                    practice(rune, body);
                }
            }
            default -> { } // other kinds have no expiry burst
        }
    }

    /**
     * Records practice of the parent rune the first time the zone affects a living body other than
     * the caster, an armor stand, the caster's own pet or a teammate.
     */
    private static void practice(RuneSpell rune, class_1309 body) {
        // Practice is recorded at most once per rune, however many bodies it touches.
        if (rune.practiced || rune.context == null) return;
        class_3222 player = rune.context.casterPlayer();
        if (player == null || body == player || body instanceof class_1531
                || !body.method_5805()) return;
        if (body instanceof class_6025 tame && tame.method_35057() == player) return; // the caster's own pet
        if (player.method_5722(body)) return; // teammates don't count
        rune.practiced = true;
        PracticeTracker.recordPractice(player, rune.context.rune());
    }

    /** Raises {@code body}'s upward speed to at least {@code speed} and tracks it until it lands. */
    private static void launch(class_1309 body, double speed) {
        class_243 v = body.method_18798();
        body.method_18800(v.field_1352, Math.max(v.field_1351, speed), v.field_1350);
        body.field_6037 = true;
        body.field_6017 = 0; // fall distance starts over at takeoff
        LAUNCHED.put(body, new Launch(body.method_23318(), body.method_37908().method_8510()));
    }

    /**
     * Caps each launched body's fall distance at how far it has dropped below its launch height,
     * and stops tracking it once it lands, is removed, or 400 ticks have passed.
     */
    private static void tickLaunches() {
        if (LAUNCHED.isEmpty()) return;
        List<class_1309> landed = new ArrayList<>();
        for (var entry : LAUNCHED.entrySet()) {
            class_1309 body = entry.getKey();
            Launch launch = entry.getValue();
            long airborne = body.method_37908().method_8510() - launch.at();
            // Leaving the ground within the first 2 ticks does not count as landing, so a body
            // launched from the ground is not dropped at once.
            if (body.method_31481() || (body.method_24828() && airborne > 2) || airborne > 400) {
                landed.add(body);
                continue;
            }
            // Fall distance can never exceed the drop below the launch height, so the upward
            // flight itself adds no fall damage.
            float below = (float) Math.max(0.0, launch.fromY() - body.method_23318());
            if (body.field_6017 > below) body.field_6017 = below;
        }
        // Removal is deferred because removing entries while iterating entrySet would throw.
        for (class_1309 body : landed) LAUNCHED.remove(body);
    }

    private static void sound(class_3218 world, class_243 at, class_3414 sound, float volume, float pitch) {
        world.method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248, volume, pitch);
    }
}
