/*
 * Server-side entity that counts down an arming delay and a lifetime, links itself to nearby
 * pylons with the same owner, and hurts living creatures that cross the segments between linked
 * pylons. Each server tick lowers the arming and life counters. It removes the pylon once life
 * runs out or the owner is gone. Every five ticks it gathers sibling pylons and runs the shared
 * topology computation, storing its own partners in two tracked ids. Once armed, it damages
 * anything along the arcs it owns. Clients only draw sparks and read the tracked values, and every
 * removal path (expiry, damage, overload, discharge) ends in the same removal call.
 */
package com.midadex.guardians.boss.minotaur;

import com.midadex.guardians.boss.GuardianBossEntity;
import com.midadex.guardians.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;

/**
 * A Minotaur-summoned pylon.
 *
 * <p>At most {@value #MAX_LINKS_TOTAL} arcs resolve among one owner's pylons — each pylon
 * holds up to two. Pairs that are out of range, have an obstructed arc, or would
 * over-stack a pylon are rejected. The chosen lines are stored on each pylon as tracked
 * data so clients see the arcs that exist.
 *
 * <p>Each pylon also:
 * <ul>
 *   <li>damages any creature crossing a linked arc;</li>
 *   <li>can be destroyed by damage;</li>
 *   <li>expires after a lifetime or once its owner is gone;</li>
 *   <li>can discharge, releasing an AoE shockwave around itself before it is removed.</li>
 * </ul>
 */
public class MinotaurPylonEntity extends class_1297 {

    /** Ticks before a freshly placed pylon becomes active. */
    public static final int    ARMING_TICKS      = 40;
    /** Links must span at least this far. */
    public static final double MIN_LINK_DISTANCE = 6.0;
    /**
     * Links must not span further than this. siblings also searches a box sized from twice this
     * value around each pylon it finds.
     */
    public static final double MAX_LINK_DISTANCE = 22.0;
    /** A pylon may be in at most this many live arcs. */
    public static final int    MAX_LINKS_PER_PYLON = 2;
    /** At most this many lines are formed among one owner's pylons. */
    public static final int    MAX_LINKS_TOTAL     = 3;
    /**
     * Starting and maximum integrity. Each accepted hit subtracts its amount, and reaching zero or
     * below overloads the pylon; for example, four hits of 8 (32 total) destroy it.
     */
    private static final float  MAX_INTEGRITY    = 30.0F;
    /**
     * Base reach of an arc. The victim's half-width is added, so a creature 0.6 wide is hit when
     * its centre is within 1.45 of the segment.
     */
    private static final double ARC_HIT_RADIUS   = 1.15;
    /**
     * Ticks this pylon waits before hitting the same creature again.
     */
    private static final int    ARC_HIT_COOLDOWN = 20;
    /** How often (ticks) linked pylons re-run the edge formation. */
    private static final int    LINK_REFRESH_INTERVAL = 5;

    // Tracked state.
    private static final class_2940<Integer> ARMING_LEFT =
            class_2945.method_12791(MinotaurPylonEntity.class, class_2943.field_13327);
    /**
     * Remaining ticks of life, lowered by one on every server tick.
     */
    private static final class_2940<Integer> LIFE_LEFT =
            class_2945.method_12791(MinotaurPylonEntity.class, class_2943.field_13327);
    /** Entity ids of the two pylons this one is linked to, or -1. */
    private static final class_2940<Integer> LINK_A =
            class_2945.method_12791(MinotaurPylonEntity.class, class_2943.field_13327);
    /**
     * Second partner id; it holds -1 whenever fewer than two links were formed for this pylon.
     */
    private static final class_2940<Integer> LINK_B =
            class_2945.method_12791(MinotaurPylonEntity.class, class_2943.field_13327);

    /**
     * Links pylons into a chain and keeps them alive. When it is null, ownerStillPresent is false,
     * so the pylon expires on its first server tick.
     */
    @Nullable private UUID ownerUuid;
    /**
     * Integrity lives only on the server; it is saved to NBT but never placed in tracked data.
     */
    private float integrity = MAX_INTEGRITY;
    /**
     * Default arc damage; the spawning constructor and NBT loading both overwrite it.
     */
    private float arcDamage = 4.0F;

    /**
     * Maps a victim's UUID to the tick age at which this pylon may hit it again. Entries are
     * pruned in tickArcs and are not saved, so they reset on reload.
     */
    private final Map<UUID, Integer> arcHitCooldowns = new HashMap<>();
    /**
     * Used twice: to inflate the search box, then as an exact distance check, because the box
     * corners reach further than the radius.
     */
    private static final double DISCHARGE_RADIUS = 4.5;

    /**
     * Used by the entity type and by the spawning constructor; tracked values start at the
     * defaults registered in method_5693.
     */
    public MinotaurPylonEntity(class_1299<? extends MinotaurPylonEntity> type, class_1937 world) {
        super(type, world);
        this.field_5960 = false;
        this.method_5875(true);
    }

    /**
     * Spawning constructor. The owner must be non-null because its UUID is read at once; links
     * stay -1 until the first refresh.
     */
    public MinotaurPylonEntity(class_1937 world, class_243 pos, class_1309 owner, int lifeTicks, float arcDamage) {
        this(ModEntities.MINOTAUR_PYLON, world);
        this.method_33574(pos);
        this.ownerUuid = owner.method_5667();
        this.arcDamage = arcDamage;
        this.field_6011.method_12778(LIFE_LEFT, lifeTicks);
        this.field_6011.method_12778(ARMING_LEFT, ARMING_TICKS);
    }

    /**
     * Registers the four tracked integers with defaults: 40 arming ticks, 400 life ticks and -1
     * for both link ids.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(ARMING_LEFT, ARMING_TICKS);
        builder.method_56912(LIFE_LEFT, 400);
        builder.method_56912(LINK_A, -1);
        builder.method_56912(LINK_B, -1);
    }

    /**
     * Integrity and ArcDamage fall back to defaults when absent. Life and arming are read
     * unconditionally, so a stored life of 0 or less makes the pylon expire on its next server
     * tick.
     */
    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_25928("Owner")) ownerUuid = nbt.method_25926("Owner");
        this.integrity = nbt.method_10545("Integrity") ? nbt.method_10583("Integrity") : MAX_INTEGRITY;
        this.arcDamage = nbt.method_10545("ArcDamage") ? nbt.method_10583("ArcDamage") : 4.0F;
        this.field_6011.method_12778(LIFE_LEFT, nbt.method_10550("LifeLeft"));
        this.field_6011.method_12778(ARMING_LEFT, nbt.method_10550("ArmingLeft"));
    }

    /**
     * Link ids are not written; the periodic refresh rebuilds them after loading.
     */
    @Override
    protected void method_5652(class_2487 nbt) {
        if (ownerUuid != null) nbt.method_25927("Owner", ownerUuid);
        nbt.method_10548("Integrity", integrity);
        nbt.method_10548("ArcDamage", arcDamage);
        nbt.method_10569("LifeLeft", this.field_6011.method_12789(LIFE_LEFT));
        nbt.method_10569("ArmingLeft", this.field_6011.method_12789(ARMING_LEFT));
    }

    // ---------- queries ----------

    public @Nullable UUID getOwnerUuid() { return ownerUuid; }

    /**
     * isArming and isActive are exact opposites over the same counter.
     */
    public boolean isArming() { return this.field_6011.method_12789(ARMING_LEFT) > 0; }

    public boolean isActive() { return this.field_6011.method_12789(ARMING_LEFT) <= 0; }

    public int getArmingLeft() { return this.field_6011.method_12789(ARMING_LEFT); }

    public int getLifeLeft() { return this.field_6011.method_12789(LIFE_LEFT); }

    public int getLinkA() { return this.field_6011.method_12789(LINK_A); }

    public int getLinkB() { return this.field_6011.method_12789(LINK_B); }

    /**
     * Arc end point: the entity's x and z at 92% of its height. Both arc damage and the clear-arc
     * test in computeTopology use it.
     */
    public class_243 getArcAnchor() {
        return new class_243(this.method_23317(), this.method_23318() + this.method_17682() * 0.92, this.method_23321());
    }

    /**
     * False when either the entity or the stored owner is null; otherwise compares UUIDs.
     */
    public boolean isOwnedBy(@Nullable class_1297 entity) {
        return entity != null && ownerUuid != null && ownerUuid.equals(entity.method_5667());
    }

    // ---------- per-tick ----------

    @Override
    public void method_5773() {
        // The base tick runs first, on both sides.
        super.method_5773();

        // Clients only draw ambient sparks. Timers, links and damage run on the server and reach
        // clients through the tracked values.
        if (this.method_37908().method_8608()) {
            clientTick();
            return;
        }
        class_3218 world = (class_3218) this.method_37908();

        int arming = this.field_6011.method_12789(ARMING_LEFT);
        // Arming counts down to zero and then stays there.
        if (arming > 0) {
            this.field_6011.method_12778(ARMING_LEFT, arming - 1);
            // A value of 1 before decrement means the pylon becomes active this tick, so the sound
            // plays exactly once.
            if (arming == 1) {
                world.method_8396(null, this.method_24515(), class_3417.field_14703,
                        class_3419.field_15251, 0.7F, 1.6F);
            }
        }

        // Life is lowered before the check. A pylon spawned with 400 life ticks therefore expires
        // on its 400th server tick.
        int life = this.field_6011.method_12789(LIFE_LEFT) - 1;
        this.field_6011.method_12778(LIFE_LEFT, life);
        // The owner is looked up by UUID in this server world every tick, and a dead owner counts
        // as gone.
        if (life <= 0 || !ownerStillPresent(world)) {
            expire(world);
            return;
        }

        // Links refresh even while arming, so clients can show the arcs before they hurt anything.
        if (this.field_6012 % LINK_REFRESH_INTERVAL == 0) {
            updateLinks(world);
        }
        // Damage starts only once arming has finished.
        if (isActive()) {
            tickArcs(world);
        }

        // Every fourth tick: three sparks when active, one while arming.
        if (this.field_6012 % 4 == 0) {
            world.method_14199(class_2398.field_29644, this.method_23317(), this.method_23318() + this.method_17682() * 0.9,
                    this.method_23321(), isActive() ? 3 : 1, 0.18, 0.12, 0.18, 0.0);
        }
    }

    /**
     * Random sparks, with a 1-in-4 chance per tick when active and 1-in-10 while arming. They
     * spread ±0.35 horizontally and rise between 55% and 100% of the height.
     */
    private void clientTick() {
        if (this.field_5974.method_43048(isActive() ? 4 : 10) == 0) {
            this.method_37908().method_8406(class_2398.field_29644,
                    this.method_23317() + (this.field_5974.method_43058() - 0.5) * 0.7,
                    this.method_23318() + this.method_17682() * (0.55 + this.field_5974.method_43058() * 0.45),
                    this.method_23321() + (this.field_5974.method_43058() - 0.5) * 0.7, 0.0, 0.02, 0.0);
        }
    }

    /**
     * False when no owner is recorded, the UUID lookup finds nothing, or the owner is no longer
     * alive.
     */
    private boolean ownerStillPresent(class_3218 world) {
        if (ownerUuid == null) return false;
        class_1297 owner = world.method_14190(ownerUuid);
        return owner != null && owner.method_5805();
    }

    /**
     * Natural end: a spark burst and a sound, then removal.
     */
    private void expire(class_3218 world) {
        world.method_14199(class_2398.field_29644, this.method_23317(), this.method_23318() + this.method_17682() * 0.6,
                this.method_23321(), 18, 0.3, 0.6, 0.3, 0.05);
        world.method_8396(null, this.method_24515(), class_3417.field_19344,
                class_3419.field_15251, 0.6F, 1.4F);
        this.method_31472();
    }

    /** Quiet removal with a small burst of sparks. */
    public void expireQuietly() {
        // Particles are sent only from a server world, but removal happens on either side.
        if (this.method_37908() instanceof class_3218 world) {
            world.method_14199(class_2398.field_29644, this.method_23317(), this.method_23318() + this.method_17682() * 0.6,
                    this.method_23321(), 10, 0.3, 0.5, 0.3, 0.02);
        }
        this.method_31472();
    }

    /**
     * Discharges into a shockwave around the pylon, then removes it through {@link #overload}.
     */
    public void overloadWithDischarge(class_3218 world, float damage) {
        // Candidates are living, alive entities in the inflated box. Guardian bosses are skipped
        // so the shockwave never hurts the boss itself.
        for (class_1309 victim : world.method_8390(class_1309.class,
                this.method_5829().method_1014(DISCHARGE_RADIUS), class_1309::method_5805)) {
            if (victim instanceof GuardianBossEntity) continue;
            double distance = victim.method_19538().method_1022(this.method_19538());
            if (distance > DISCHARGE_RADIUS) continue;
            // Damage scales from full at the centre to 40% at the edge; at a distance of 2.25, the
            // factor is 1 − 0.5 × 0.6 = 0.7.
            float falloff = 1.0F - (float) (distance / DISCHARGE_RADIUS) * 0.6F;
            victim.method_5643(world.method_48963().method_48809(), damage * falloff);
            victim.method_6092(new class_1293(class_1294.field_5909, 80, 2));
            class_243 away = victim.method_19538().method_1020(this.method_19538());
            class_243 flat = new class_243(away.field_1352, 0, away.field_1350);
            // Skips the shove when the victim is almost exactly above or below the pylon, because
            // a near-zero horizontal vector cannot be normalised. Otherwise the victim is pushed
            // 0.5 outward and 0.35 up.
            if (flat.method_1027() > 0.0001) {
                flat = flat.method_1029();
                victim.method_5762(flat.field_1352 * 0.5, 0.35, flat.field_1350 * 0.5);
                victim.field_6037 = true;
            }
        }
        world.method_14199(class_2398.field_29644, this.method_23317(), this.method_23318() + this.method_17682() * 0.5,
                this.method_23321(), 90, 1.6, 0.8, 1.6, 0.6);
        world.method_14199(class_2398.field_17909, this.method_23317(), this.method_23318() + 1.0, this.method_23321(),
                2, 0.0, 0.0, 0.0, 0.0);
        world.method_8396(null, this.method_24515(), class_3417.field_14865,
                class_3419.field_15251, 1.4F, 1.2F);
        // The shockwave deals all the damage; overload only adds effects and removes the pylon.
        overload(world);
    }

    /**
     * Destruction without any damage, reached from the damage override when integrity runs out and
     * from overloadWithDischarge.
     */
    public void overload(class_3218 world) {
        world.method_14199(class_2398.field_29644, this.method_23317(), this.method_23318() + this.method_17682() * 0.6,
                this.method_23321(), 60, 0.5, 0.8, 0.5, 0.4);
        world.method_14199(class_2398.field_11237, this.method_23317(), this.method_23318() + this.method_17682() * 0.5,
                this.method_23321(), 20, 0.4, 0.5, 0.4, 0.02);
        world.method_8396(null, this.method_24515(), class_3417.field_14956,
                class_3419.field_15251, 1.0F, 1.5F);
        this.method_31472();
    }

    // ---------- topology ----------

    /**
     * Re-runs the formation and records this pylon's own two lines.
     *
     * <p>Every pylon runs the same deterministic computation over the same inputs, so they
     * all agree on the topology without needing to talk to one another.
     */
    private void updateLinks(class_3218 world) {
        List<MinotaurPylonEntity> siblings = siblings(world);
        Map<Integer, List<Integer>> topology = computeTopology(world, siblings);
        // A pylon missing from the map gets an empty list, so both links become -1. Only the first
        // two partners are kept, matching MAX_LINKS_PER_PYLON.
        List<Integer> mine = topology.getOrDefault(this.method_5628(), List.of());
        this.field_6011.method_12778(LINK_A, mine.size() > 0 ? mine.get(0) : -1);
        this.field_6011.method_12778(LINK_B, mine.size() > 1 ? mine.get(1) : -1);
    }

    private List<MinotaurPylonEntity> siblings(class_3218 world) {
        // This pylon starts the list, and the search grows from every pylon found, so all pylons
        // of one chain gather the same set. Removed pylons are left out.
        List<MinotaurPylonEntity> found = new ArrayList<>();
        found.add(this);
        for (int i = 0; i < found.size(); i++) {
            // The search is centred on each found pylon in turn, so a chain can reach pylons well
            // beyond MAX_LINK_DISTANCE from this one.
            class_238 box = class_238.method_30048(found.get(i).method_19538(), MAX_LINK_DISTANCE * 2, MAX_LINK_DISTANCE * 2, MAX_LINK_DISTANCE * 2);
            for (MinotaurPylonEntity p : world.method_8390(
                    MinotaurPylonEntity.class, box,
                    p -> !p.method_31481() && p.ownerUuid != null && p.ownerUuid.equals(ownerUuid))) {
                // The contains check keeps the list free of duplicates, so the loop ends once no
                // new pylon turns up.
                if (!found.contains(p)) found.add(p);
            }
        }
        // Sorting by entity id gives computeTopology the same input order on every pylon of the
        // chain.
        found.sort(Comparator.comparingInt(MinotaurPylonEntity::method_5628));
        return found;
    }

    /**
     * Decides which pylons get linked.
     *
     * <p>Candidate pairs are ranked by distance (a short arc beats a long one, ties broken
     * by entity id) and greedily accepted while neither end is full. Once
     * {@value #MAX_LINKS_TOTAL} lines are accepted, or a pair would over-stack a pylon, the
     * pair is rejected.
     */
    public static Map<Integer, java.util.List<Integer>> computeTopology(class_3218 world,
            java.util.List<MinotaurPylonEntity> pylons) {
        // Candidate edge between two pylons and their distance; a always precedes b in the input
        // order.
        record Pair(MinotaurPylonEntity a, MinotaurPylonEntity b, double dist) {}
        java.util.List<Pair> candidates = new java.util.ArrayList<>();
        for (int i = 0; i < pylons.size(); i++) {
            for (int j = i + 1; j < pylons.size(); j++) {
                MinotaurPylonEntity a = pylons.get(i);
                MinotaurPylonEntity b = pylons.get(j);
                // Range is measured between entity positions, not arc anchors, and both bounds are
                // inclusive (6 to 22).
                double d = a.method_19538().method_1022(b.method_19538());
                if (d < MIN_LINK_DISTANCE || d > MAX_LINK_DISTANCE) continue;
                // Obstruction is tested only from a's side, along the anchor-to-anchor line.
                if (!PylonPlacement.hasClearArc(world, a, a.getArcAnchor(), b.getArcAnchor())) continue;
                candidates.add(new Pair(a, b, d));
            }
        }
        // Equal distances are ordered by the ids of a, then b, so every pylon gets the same order.
        candidates.sort(java.util.Comparator.comparingDouble(Pair::dist)
                .thenComparingInt(p -> p.a().method_5628())
                .thenComparingInt(p -> p.b().method_5628()));

        java.util.Map<Integer, java.util.List<Integer>> links = new java.util.HashMap<>();
        int total = 0;
        for (Pair p : candidates) {
            // Stops after three accepted lines, even if shorter-listed pairs remain unchecked.
            if (total >= MAX_LINKS_TOTAL) break;
            // Lists are created before the capacity check, so a rejected pair can leave an empty
            // list behind; callers read that as no links.
            java.util.List<Integer> la = links.computeIfAbsent(p.a().method_5628(), k -> new java.util.ArrayList<>());
            java.util.List<Integer> lb = links.computeIfAbsent(p.b().method_5628(), k -> new java.util.ArrayList<>());
            // Example with ids 1 to 4 on a square of side 10, diagonals about 14.1, all arcs
            // clear. The sides sort as (1,2), (1,4), (2,3), (3,4). The first three are accepted,
            // the total reaches 3, and the result is the open path 4-1-2-3.
            if (la.size() >= MAX_LINKS_PER_PYLON || lb.size() >= MAX_LINKS_PER_PYLON) continue;
            la.add(p.b().method_5628());
            lb.add(p.a().method_5628());
            total++;
        }
        return links;
    }

    /**
     * Anything crossing a linked arc is hit.
     */
    private void tickArcs(class_3218 world) {
        // Drops cooldowns whose ready tick has arrived, keeping the map small.
        arcHitCooldowns.entrySet().removeIf(e -> e.getValue() <= this.field_6012);
        // Each link is stored on both ends; count it once by only acting for the lower id.
        for (int linked : new int[]{getLinkA(), getLinkB()}) {
            // Links are stored on both ends, so only the lower-id pylon handles an arc, and each
            // arc damages once per tick. A -1 link is skipped too.
            if (linked < 0 || linked < this.method_5628()) continue;
            // A partner that is removed or no longer found is skipped; a partner that is still
            // arming also yields no damage.
            class_1297 other = world.method_8469(linked);
            if (!(other instanceof MinotaurPylonEntity otherPylon) || !otherPylon.isActive()) continue;
            damageAlongArc(world, otherPylon);
        }
    }

    private void damageAlongArc(class_3218 world, MinotaurPylonEntity other) {
        class_243 from = getArcAnchor();
        class_243 to = other.getArcAnchor();
        // Broad phase: the box spanning both anchors is grown by 2.15, then the exact distance
        // test narrows it down.
        class_238 sweep = new class_238(from, to).method_1014(2.15);

        for (class_1309 victim : world.method_8390(class_1309.class, sweep, e -> e.method_5805())) {
            if (victim instanceof GuardianBossEntity) continue;
            // The distance is measured from the victim's mid-height point.
            class_243 centre = victim.method_19538().method_1031(0, victim.method_17682() * 0.5, 0);
            if (distanceToSegment(centre, from, to) > ARC_HIT_RADIUS + victim.method_17681() * 0.5) continue;

            // Cooldowns belong to this pylon alone. A creature touching arcs owned by two
            // different pylons can be hit by each within the same 20 ticks.
            Integer readyAt = arcHitCooldowns.get(victim.method_5667());
            if (readyAt != null && readyAt > this.field_6012) continue;
            arcHitCooldowns.put(victim.method_5667(), this.field_6012 + ARC_HIT_COOLDOWN);

            class_1282 source = world.method_48963().method_48809();
            victim.method_5643(source, arcDamage);
            // Applies the same effect as the discharge, but for 40 ticks at amplifier 1 instead of
            // 80 ticks at 2.
            victim.method_6092(new class_1293(class_1294.field_5909, 40, 1));

            // Push the victim sideways off the line.
            class_243 away = perpendicularAwayFrom(centre, from, to);
            victim.method_5762(away.field_1352 * 0.55, 0.32, away.field_1350 * 0.55);
            victim.field_6037 = true;

            world.method_14199(class_2398.field_29644, centre.field_1352, centre.field_1351, centre.field_1350,
                    12, 0.25, 0.4, 0.25, 0.25);
            // The extra sound plays only when the victim is a class_1657.
            if (victim instanceof class_1657) {
                world.method_8396(null, victim.method_24515(), class_3417.field_14956,
                        class_3419.field_15251, 0.4F, 1.8F);
            }
        }
    }

    /**
     * Whether any live arc from this pylon passes within {@code tolerance} of the segment
     * from {@code a} to {@code b}.
     */
    public boolean segmentCrossesArc(class_3218 world, class_243 a, class_243 b, double tolerance) {
        // Unlike tickArcs, this does not skip lower-id partners, so either end of an arc reports
        // it. Both ends must be active.
        for (int linked : new int[]{getLinkA(), getLinkB()}) {
            if (linked < 0) continue;
            class_1297 other = world.method_8469(linked);
            if (!(other instanceof MinotaurPylonEntity otherPylon)) continue;
            if (!this.isActive() || !otherPylon.isActive()) continue;
            // Uses the sampled distance, so a crossing that falls between samples can be reported
            // slightly farther than it is.
            if (segmentDistance(a, b, this.getArcAnchor(), otherPylon.getArcAnchor()) <= tolerance) return true;
        }
        return false;
    }

    // ---------- interaction ----------

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Clients never take damage here; returning false leaves integrity unchanged.
        if (this.method_37908().method_8608()) return false;
        // Damage carrying either of these two tags is ignored.
        if (source.method_48789(class_8103.field_42246) || source.method_48789(class_8103.field_42249)) return false;
        // Attacks from the owner do not wear the pylon down.
        if (isOwnedBy(source.method_5529())) return false;

        integrity -= amount;
        class_3218 world = (class_3218) this.method_37908();
        world.method_14199(class_2398.field_29644, this.method_23317(), this.method_23318() + this.method_17682() * 0.6,
                this.method_23321(), 8, 0.25, 0.4, 0.25, 0.1);
        // Destruction by damage overloads without a shockwave. Every accepted hit returns true,
        // even when the pylon survives.
        if (integrity <= 0.0F) {
            overload(world);
        }
        return true;
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public boolean method_5732() {
        return true;
    }

    // ---------- geometry ----------

    private static double distanceToSegment(class_243 p, class_243 a, class_243 b) {
        // Projects p onto the segment with t clamped to 0..1. Example: a=(0,0,0), b=(10,0,0),
        // p=(12,1,0) gives t=1.2, clamped to 1, closest point (10,0,0), distance √5 ≈ 2.24. A
        // segment shorter than 0.001 is treated as the point a.
        class_243 ab = b.method_1020(a);
        double lenSq = ab.method_1027();
        if (lenSq < 1.0E-6) return p.method_1022(a);
        double t = class_3532.method_15350(p.method_1020(a).method_1026(ab) / lenSq, 0.0, 1.0);
        return p.method_1022(a.method_1019(ab.method_1021(t)));
    }

    private static class_243 perpendicularAwayFrom(class_243 p, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        double lenSq = ab.method_1027();
        // Degenerate segment: the push falls back to the +z direction.
        if (lenSq < 1.0E-6) return new class_243(0, 0, 1);
        double t = class_3532.method_15350(p.method_1020(a).method_1026(ab) / lenSq, 0.0, 1.0);
        class_243 off = p.method_1020(a.method_1019(ab.method_1021(t)));
        class_243 flat = new class_243(off.field_1352, 0, off.field_1350);
        // When the victim sits on the line horizontally, the offset is vertical only. The push
        // then turns 90° from the segment in the horizontal plane: direction (1,0,0) gives
        // (0,0,1).
        if (flat.method_1027() < 1.0E-4) {
            class_243 dir = ab.method_1029();
            return new class_243(-dir.field_1350, 0, dir.field_1352);
        }
        return flat.method_1029();
    }

    /** Approximate minimum distance between two segments, sampled at 13 points along the first. */
    private static double segmentDistance(class_243 p1, class_243 p2, class_243 q1, class_243 q2) {
        // Samples the first segment at 13 evenly spaced points (t = 0, 1/12, …, 1). The result can
        // only equal or exceed the true minimum; for a 12-long segment, the samples lie one block
        // apart.
        double best = Double.MAX_VALUE;
        for (int i = 0; i <= 12; i++) {
            class_243 point = p1.method_35590(p2, i / 12.0);
            best = Math.min(best, distanceToSegment(point, q1, q2));
        }
        return best;
    }
}
