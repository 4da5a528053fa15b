package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.StaffItem;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

/**
 * The charge's client half: which entity is under the crosshair while winding up, the chime once the
 * wind-up is complete, and the glow the picked entity wears.
 *
 * <p>Targeting is sticky: once an entity is picked it is held through brief misses for up to
 * {@link #GRACE_TICKS} ticks. The pick traces from the eye over the configured target range, stopping at
 * the first block, and picks the living entity that line passes through.
 *
 * <p>After the wind-up ends, the last pick can keep glowing for a configured time.
 */
public final class ClientCharge {

    /** ~20 ticks = 1s at 20 tps. */
    private static final int GRACE_TICKS = 20;
    /**
     * A target survives up to 20 ticks of misses before the pick is dropped.
     */
    private static final StickyTarget STICKY = new StickyTarget(GRACE_TICKS);

    // The entity that keeps glowing after the wind-up, and until when.
    private static int lingerId = -1;
    /**
     * Half of Long.MIN_VALUE keeps now minus this value from overflowing.
     */
    private static long lingerUntil = Long.MIN_VALUE / 2;

    private static long now;
    private static boolean held;
    /** When the button last went down; the wind-up is measured from here. */
    private static long pressedAt = Long.MIN_VALUE / 2;
    private static boolean chimed;
    private static int colour = 0xFFFFFF;
    private static @Nullable RuneDefinition rune;

    private ClientCharge() {}

    /** All client charge state back to rest. */
    public static void reset() {
        held = false;
        pressedAt = Long.MIN_VALUE / 2;
        chimed = false;
        rune = null;
        STICKY.clear();
        lingerId = -1;
        CastTelegraph.cancel();
    }

    /** The wind-up length from {@code casting.chargeTicks}, at least one tick. */
    private static int windUpTicks() {
        // Clamping to one tick keeps a zero or negative config from ending the wind-up at once.
        return Math.max(1, MoManaConfig.get().casting.chargeTicks);
    }

    public static boolean held() {
        return held;
    }

    /** True while the key is held, and until the wind-up time has passed since the last press. */
    public static boolean winding() {
        // After release, winding stays true until chargeTicks have passed since the press. With 20
        // ticks and a release at tick 5, picking continues to tick 20.
        return held || now - pressedAt < windUpTicks();
    }

    /**
     * The cast key went down: start holding if there is a prepared spell or a staff in the main hand
     * that is not on cooldown.
     */
    public static void onPress() {
        class_310 client = class_310.method_1551();
        boolean prepared = ClientPreparedSpell.isPresent();
        // With neither a prepared spell nor a usable staff, the press is ignored entirely and no
        // telegraph starts.
        boolean staff = client.field_1724 != null
                && client.field_1724.method_6047().method_7909() instanceof StaffItem staffItem
                && !client.field_1724.method_7357().method_7904(staffItem);
        if (!prepared && !staff) {
            return;
        }

        held = true;
        pressedAt = now;
        chimed = false;
        STICKY.clear();
        lingerId = -1;
        rune = castRune();
        colour = rune == null ? 0xFFFFFF : rune.color();
        CastTelegraph.cancel();
    }

    /** The cast key was released: stop holding and let the telegraph go. */
    public static void onRelease() {
        held = false;
        CastTelegraph.letGo();
    }

    /** The wind-up ended: if enabled, keep the picked entity glowing for the configured post-release time. */
    public static void windUpEnded() {
        held = false;
        pressedAt = Long.MIN_VALUE / 2;
        CastTelegraph.landed();
        MoManaConfig.Casting casting = MoManaConfig.get().casting;
        // The pick is read before the sticky target is cleared, or the linger would always be
        // empty.
        int picked = STICKY.current(now);
        if (casting.postReleaseTrackingEnabled && picked != StickyTarget.NONE) {
            lingerId = picked;
            // A negative linger time is clamped to zero, so the glow ends on the next tick.
            lingerUntil = now + Math.max(0, casting.postReleaseTrackingTicks);
        }
        STICKY.clear();
    }

    /** The rune the cast will carry: the prepared spell's, else the held staff's. */
    private static @Nullable RuneDefinition castRune() {
        RuneDefinition prepared = ClientPreparedSpell.rune();
        if (prepared != null) {
            return prepared;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_6047().method_7909() instanceof StaffItem staff) {
            return staff.castRune();
        }
        return null;
    }

    /** The rune the cast about to go out will carry, or {@code null} with nothing held. */
    public static @Nullable RuneDefinition rune() {
        return rune;
    }

    public static void tick(class_310 client) {
        now++;

        // Leaving the world drops all charge state, so nothing carries into the next world.
        if (client.field_1724 == null || client.field_1687 == null) {
            reset();
            return;
        }

        // Stop the post-release glow once it expires or its entity is gone.
        if (lingerId != -1) {
            var lingering = client.field_1687.method_8469(lingerId);
            if (now >= lingerUntil || lingering == null || !lingering.method_5805()) {
                lingerId = -1;
            }
        }

        if (!winding()) {
            STICKY.clear();
            return;
        }

        STICKY.observe(lookedAt(client), now);

        // Drop a pick that died or went out of range.
        int picked = STICKY.current(now);
        if (picked != StickyTarget.NONE) {
            class_1297 entity = client.field_1687.method_8469(picked);
            // The pick is dropped when the entity dies or moves beyond the target range, even
            // inside the grace window.
            if (entity == null || !entity.method_5805() || reach(client) < entity.method_5739(client.field_1724)) {
                STICKY.clear();
            }
        }

        // Chime once when a held charge completes its wind-up.
        if (held && !chimed && now - pressedAt >= windUpTicks()) {
            chimed = true;
            client.field_1687.method_8486(client.field_1724.method_23317(), client.field_1724.method_23318(),
                    client.field_1724.method_23321(), ModSounds.UI_CHIME, class_3419.field_15248, 0.8F, 1.0F, false);
        }
    }

    /** The entity picked while winding up, or {@code -1}. */
    public static int pickedEntityId() {
        return winding() ? STICKY.current(now) : StickyTarget.NONE;
    }

    /** Whether this entity is the current pick or the lingering one. */
    public static boolean glows(class_1297 entity) {
        return entity.method_5628() == pickedEntityId()
                || (lingerId != -1 && entity.method_5628() == lingerId);
    }

    /** The glow colour: the held rune's colour, white without one. */
    public static int glowColour() {
        return colour;
    }

    /** The targeting range from the config. */
    private static double reach(class_310 client) {
        return MoManaConfig.get().casting.targetRange;
    }

    /**
     * The id of the living entity under the crosshair within range, stopping at the first block in the
     * way; {@code -1} if none.
     */
    private static int lookedAt(class_310 client) {
        class_1297 camera = client.method_1560();
        if (camera == null || client.field_1687 == null) {
            return StickyTarget.NONE;
        }

        double range = reach(client);
        class_243 from = camera.method_5836(1.0F);
        class_243 to = from.method_1019(camera.method_5828(1.0F).method_1021(range));

        class_3965 ground = client.field_1687.method_17742(
                new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, camera));
        // The entity search is cut at the first block, so entities behind walls are never picked.
        class_243 stop = ground.method_17783() == class_239.class_240.field_1333 ? to : ground.method_17784();

        // The box covers the whole path, grown by one block so entities at the edge are still
        // tested.
        class_238 sweep = camera.method_5829().method_18804(stop.method_1020(from)).method_1014(1.0D);
        class_3966 pick = class_1675.method_18075(camera, from, stop, sweep,
                entity -> entity instanceof class_1309 && entity != camera && entity.method_5805()
                        && !entity.method_7325() && entity.method_5863(),
                stop.method_1025(from));
        return pick == null ? StickyTarget.NONE : pick.method_17782().method_5628();
    }
}
