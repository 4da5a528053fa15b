package com.midadex.guardians.boss;

import java.util.HashMap;
import java.util.Map;

import mod.azure.azurelib.common.animation.dispatch.command.AzCommand;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7;

import org.jetbrains.annotations.Nullable;

/**
 * Shared backbone for the trial guardians: a boss bar, an animation lock for the baseline
 * controller, stagger, immunity to other guardians, ability cooldowns and NBT persistence.
 *
 * Subclasses describe which animation plays at rest ({@link #locomotionAnimation()}).
 */
public abstract class GuardianBossEntity extends class_1588 {
    /** AzureLib controller the boss's baseline movement animations play on. */
    public static final String BASE_CONTROLLER = "base";

    /** Ticks during which a one-shot attack animation owns the baseline controller. */
    private int animationLock = 0;

    /** Remaining stagger time; while positive the boss is stopped and its damage taken is scaled. */
    private int staggerTicks = 0;
    /**
     * Ticks for which the body's facing is held; see {@link #isYawLocked()}.
     */
    private int yawLock = 0;

    private final class_3213 bossBar = new class_3213(this.method_5476(), class_1259.class_1260.field_5786,
            class_1259.class_1261.field_5795);

    private final Map<String, Integer> cooldowns = new HashMap<>();

    /**
     * Last animation loop commanded per controller, so an already playing loop is not re-sent.
     */
    private final Map<String, String> activeLoops = new HashMap<>();

    protected GuardianBossEntity(class_1299<? extends GuardianBossEntity> type, class_1937 world) {
        super(type, world);
        this.method_5941(class_7.field_18, 8.0F);
        this.method_5941(class_7.field_14, 16.0F);
        this.method_5941(class_7.field_3, 8.0F);
    }

    // ------------------------------------------------------------------ cooldowns

    public boolean isReady(String abilityId) {
        // An unknown id counts as ready, as does any value at or below 0.
        return this.cooldowns.getOrDefault(abilityId, 0) <= 0;
    }

    public int cooldownRemaining(String abilityId) {
        return Math.max(0, this.cooldowns.getOrDefault(abilityId, 0));
    }

    public void triggerCooldown(String abilityId, int ticks) {
        // This overwrites any running cooldown, even with a shorter one.
        this.cooldowns.put(abilityId, ticks);
    }

    /**
     * Scales every remaining cooldown in place.
     */
    public void scaleCooldowns(float factor) {
        // The int cast truncates, e.g. 15 ticks times 0.5 gives 7. A factor of 0 makes every
        // ability ready.
        this.cooldowns.replaceAll((id, remaining) -> (int) (remaining * factor));
    }

    // ------------------------------------------------------------------ boss bar

    protected class_1259.class_1260 bossBarColor() {
        return class_1259.class_1260.field_5786;
    }

    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);
        this.bossBar.method_14088(player);
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        this.bossBar.method_14089(player);
    }

    @Override
    public void method_5665(@Nullable class_2561 name) {
        super.method_5665(name);
        // Keeps the bar title in step with the renamed display name.
        this.bossBar.method_5413(this.method_5476());
    }

    // ------------------------------------------------------------------ animations

    /**
     * Baseline loop to play while nothing else owns the baseline controller. May be {@code null}
     * to stop driving the baseline controller.
     */
    @Nullable
    protected abstract String locomotionAnimation();

    /**
     * Plays an attack/cast animation once on the baseline controller and locks the baseline loop
     * out for {@code lockTicks} so {@link #tickLocomotionAnimation} does not stomp it.
     */
    public void playOnce(String animation, int lockTicks) {
        playOnce(BASE_CONTROLLER, animation, lockTicks);
    }

    /**
     * Like {@link #playOnce} but on a named controller. Only the baseline controller arms the
     * locomotion lock.
     *
     * The loop record for the controller is cleared, so {@link #holdLoop} sends its loop again
     * afterwards.
     */
    public void playOnce(String controller, String animation, int lockTicks) {
        // Only the server side sends animation commands; null or empty names are ignored.
        if (this.method_37908().method_8608() || animation == null || animation.isEmpty()) {
            return;
        }
        this.activeLoops.remove(controller);
        AzCommand.create(controller, animation, AzPlayBehaviors.PLAY_ONCE).sendForEntity(this);
        if (BASE_CONTROLLER.equals(controller)) {
            lockAnimation(lockTicks);
        }
    }

    /** Loops an animation on the baseline controller, holding the locomotion lock closed. */
    public void holdLoop(String animation) {
        holdLoop(BASE_CONTROLLER, animation);
    }

    /**
     * Loops an animation on a named controller, but only sends it if it is not already the loop
     * playing there.
     */
    public void holdLoop(String controller, String animation) {
        if (this.method_37908().method_8608() || animation == null || animation.isEmpty()) {
            return;
        }
        if (!animation.equals(this.activeLoops.get(controller))) {
            this.activeLoops.put(controller, animation);
            AzCommand.create(controller, animation, AzPlayBehaviors.LOOP).sendForEntity(this);
        }
        if (BASE_CONTROLLER.equals(controller)) {
            // The 3-tick lock is renewed on every call, so locomotion resumes within 3 ticks once
            // the caller stops holding. Because lockAnimation keeps the maximum, a longer playOnce
            // lock is not shortened.
            lockAnimation(3);
        }
    }

    /** Blocks baseline locomotion animation playback for {@code ticks}. */
    public void lockAnimation(int ticks) {
        // A shorter request never cuts a longer lock; only releaseAnimation shortens it.
        this.animationLock = Math.max(this.animationLock, ticks);
    }

    /** Releases the baseline loop so the locomotion animation can run again immediately. */
    public void releaseAnimation() {
        this.animationLock = 0;
    }

    private void tickLocomotionAnimation() {
        // While locked, the locomotion loop is never sent. On the tick the lock reaches zero only
        // the record is dropped, so the loop goes out one tick later: a 10-tick lock resends it on
        // the 11th tick.
        if (this.animationLock > 0) {
            this.animationLock--;
            if (this.animationLock == 0) {
                // The lock has expired; drop the record so the locomotion loop is sent again.
                this.activeLoops.remove(BASE_CONTROLLER);
            }
            return;
        }
        String locomotion = locomotionAnimation();
        if (locomotion == null) {
            return;
        }
        // Only re-command the controller when the loop actually changes.
        if (!locomotion.equals(this.activeLoops.get(BASE_CONTROLLER))) {
            this.activeLoops.put(BASE_CONTROLLER, locomotion);
            AzCommand.create(BASE_CONTROLLER, locomotion, AzPlayBehaviors.LOOP).sendForEntity(this);
        }
    }

    // ------------------------------------------------------------------ stagger

    public void stagger(int ticks, float vulnerability) {
        this.staggerTicks = Math.max(this.staggerTicks, ticks);
        // A later, shorter stagger cannot cut the time (max above) but always replaces the
        // multiplier.
        this.staggerVulnerability = vulnerability;
        this.method_5942().method_6340();
    }

    public boolean isStaggered() {
        return this.staggerTicks > 0;
    }

    private float staggerVulnerability = 1.0F;

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Damage whose source entity is another guardian is refused outright, matching
        // BossDamage.isValidTarget skipping guardians.
        if (source.method_5529() instanceof GuardianBossEntity) {
            return false;
        }
        if (this.staggerTicks > 0) {
            // E.g. vulnerability 1.5 turns a 10-point hit into 15 while staggered.
            amount *= this.staggerVulnerability;
        }
        return super.method_5643(source, amount);
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608()) {
            return;
        }
        // Entries stop at 0 and stay in the map; only positive entries are saved.
        this.cooldowns.replaceAll((id, remaining) -> remaining > 0 ? remaining - 1 : 0);
        // The yaw lock decays like a cooldown; it is not persisted.
        if (this.yawLock > 0) {
            this.yawLock--;
        }

        // The bar colour may change mid-fight.
        this.bossBar.method_5416(bossBarColor());
        // Ratio of the two values, e.g. 150 / 300 shows a half-full bar.
        this.bossBar.method_5408(this.method_6032() / this.method_6063());

        if (this.staggerTicks > 0) {
            this.staggerTicks--;
            this.method_5942().method_6340();
            // Horizontal speed keeps 55% each staggered tick, so it drops to about 17% after three
            // ticks (0.55^3). Vertical speed is left alone.
            this.method_18799(this.method_18798().method_18805(0.55, 1.0, 0.55));
            if (this.staggerTicks == 0) {
                // Once the stagger ends, damage taken is no longer scaled.
                this.staggerVulnerability = 1.0F;
            }
        }

        tickLocomotionAnimation();
    }

    /**
     * Cleans up entities the boss owns. Called on death and on removal; subclasses override this
     * to discard them.
     */
    protected void despawnOwnedEntities(class_3218 world) {
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        this.bossBar.method_14094();
        if (this.method_37908() instanceof class_3218 world) {
            despawnOwnedEntities(world);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // For these two removal reasons the owned entities are kept; every other reason discards
        // them before the removal goes through.
        if (reason != class_1297.class_5529.field_27000 && reason != class_1297.class_5529.field_27001
                && this.method_37908() instanceof class_3218 world) {
            despawnOwnedEntities(world);
        }
        super.method_5650(reason);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
    }

    // ------------------------------------------------------------------ persistence

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        class_2487 saved = new class_2487();
        this.cooldowns.forEach((id, remaining) -> {
            // Finished cooldowns are left out, so they load as absent, which isReady treats the
            // same as 0.
            if (remaining > 0) {
                saved.method_10569(id, remaining);
            }
        });
        nbt.method_10566("Cooldowns", saved);
        nbt.method_10569("StaggerTicks", this.staggerTicks);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Clearing first keeps cooldowns that are missing from the saved data from surviving the
        // load.
        this.cooldowns.clear();
        // 10 is the NBT compound tag type; without it, every cooldown starts ready.
        if (nbt.method_10573("Cooldowns", 10)) {
            class_2487 saved = nbt.method_10562("Cooldowns");
            for (String id : saved.method_10541()) {
                this.cooldowns.put(id, saved.method_10550(id));
            }
        }
        // Only the stagger time is restored; the vulnerability multiplier is not saved, so after a
        // reload a running stagger scales damage by 1.0 until stagger() is called again.
        this.staggerTicks = nbt.method_10550("StaggerTicks");
    }

    // ------------------------------------------------------------------ movement / facing

    /** Horizontal distance to the current target ({@code Double.MAX_VALUE} if there is none). */
    public double horizontalDistanceToTarget() {
        class_1309 target = this.method_5968();
        if (target == null) {
            return Double.MAX_VALUE;
        }
        double dx = target.method_23317() - this.method_23317();
        double dz = target.method_23321() - this.method_23321();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Turns the body toward {@code target}, rate-limited to {@code degreesPerTick} so a sudden move
     * turns into a visible pivot rather than a snap. Only the horizontal plane is considered.
     */
    public void trackTarget(class_1309 target, float degreesPerTick) {
        double dx = target.method_23317() - this.method_23317();
        double dz = target.method_23321() - this.method_23321();
        // A target directly above or below has no horizontal heading, so the current yaw is kept.
        if (dx * dx + dz * dz < 1.0e-6) {
            return;
        }
        // atan2 measures from +x, and subtracting 90 turns that into yaw where 0 faces +z. A
        // target straight along +z gives 90 - 90 = 0, and one along -x gives 180 - 90 = 90,
        // matching BossDamage.horizontalFacing.
        float wanted = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float turned = approachYaw(this.field_6283, wanted, degreesPerTick);
        this.method_36456(turned);
        this.field_6283 = turned;
        this.field_6241 = turned;
    }

    /**
     * Steps {@code current} toward {@code wanted} by at most {@code maxStep} degrees, taking the
     * short way round so the body never spins through a full turn.
     */
    public static float approachYaw(float current, float wanted, float maxStep) {
        // The short way round: current 170 and wanted -170 give a raw difference of -340, which
        // wraps to +20, so with maxStep 10 the result is 180.
        float delta = class_3532.method_15393(wanted - current);
        return current + class_3532.method_15363(delta, -maxStep, maxStep);
    }

    /**
     * Faces the body along a horizontal heading at once and holds the yaw lock for two ticks.
     */
    public void faceHeading(double dx, double dz) {
        // Same rule as trackTarget: a zero heading leaves the facing untouched.
        if (dx * dx + dz * dz < 1.0e-6) {
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        this.method_36456(yaw);
        this.field_6283 = yaw;
        this.field_6241 = yaw;
        this.field_5982 = yaw;
        lockYaw(2);
    }

    /**
     * Holds the body's facing for at least {@code ticks}.
     */
    public void lockYaw(int ticks) {
        this.yawLock = Math.max(this.yawLock, ticks);
    }

    /** Whether the body's facing is currently held. */
    public boolean isYawLocked() {
        return this.yawLock > 0;
    }

    /** Releases an earlier {@link #lockYaw} early. */
    public void releaseYaw() {
        this.yawLock = 0;
    }

}
