package dev.solbevan.mo_mana.client;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.telegraph.Telegraph;
import dev.solbevan.atlasvfx.telegraph.TelegraphAnchor;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyles;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.network.CastAreaS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.AreaPreview;
import dev.solbevan.mo_mana.spell.SpellResolver;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * Area telegraph for a charging spell. While the charge is held the circle follows the caster and the
 * countdown holds just short of its trigger; letting go lets the clock run, and a blast's circle is
 * fixed where it would land.
 */
public final class CastTelegraph {

    /** Fade length handed to the telegraph timing. */
    private static final int FADE_TICKS = 10;
    /**
     * This is how far below the blast's aim point the ground ray searches.
     */
    private static final double GROUND_SEARCH = 24;

    @Nullable
    private static CastTelegraph.Preview current;

    private CastTelegraph() {
    }

    /** Install a telegraph for the payload, replacing any one already shown. */
    public static void begin(CastAreaS2CPayload payload) {
        // Any previous telegraph is cancelled first, so a new payload never leaves two circles
        // drawn.
        cancel();
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        if (player == null || world == null) return;

        RuneDefinition rune = ClientPreparedSpell.rune();
        // With no prepared rune, the circle is drawn white.
        int colour = rune == null ? 0xFFFFFF : rune.color();
        boolean blast = payload.shape() == AreaPreview.Shape.BLAST;
        // A zero or negative radius still draws a visible circle.
        float radius = Math.max(0.1F, payload.radius());
        TelegraphTiming timing = TelegraphTiming.starting(payload.startTick(), payload.windUpTicks(), FADE_TICKS);
        Preview preview = new Preview(timing.triggerTick(), blast);
        class_243 centre = preview.locate(player, world, 1.0F);
        // The preview supplies the clock, so the countdown follows the hold state instead of raw
        // world time.
        Telegraph telegraph = Telegraph.withClock(
                new TelegraphArea.Circle(centre, radius), timing, TelegraphStyles.of(colour),
                preview, Long.MAX_VALUE, preview::clock);
        preview.handle = FxWorld.get().add(telegraph, MoManaFx.DENSITY);
        current = preview;
        // If the charge was already released before the payload arrived, the countdown starts
        // running at once.
        if (!ClientCharge.held()) preview.letGo();
    }

    /** The charge was released: the countdown runs, and a blast's circle stays where it would land. */
    public static void letGo() {
        if (current != null) current.letGo();
    }

    /** The spell has fired: fix the circle in place and release the telegraph. */
    public static void landed() {
        Preview preview = current;
        // current is cleared before acting, so a later cancel() finds nothing and cannot cancel a
        // landed telegraph.
        current = null;
        if (preview == null) return;

        // The circle is frozen before release, so it stays where the spell landed while it fades
        // out.
        preview.freeze();
        if (preview.handle != null) preview.handle.release();
    }

    /** Charging stopped without the spell firing. */
    public static void cancel() {
        Preview preview = current;
        current = null;
        if (preview == null || preview.handle == null) return;

        preview.handle.cancel();
    }

    /** Where a blast aimed now would land: the aim point, dropped onto the ground below if found in range. */
    private static class_243 blastLanding(class_746 player, class_638 world, float tickDelta) {
        class_243 launch = SpellResolver.aim(world, player, player.method_5836(tickDelta),
                player.method_5828(tickDelta)).position();
        // Starting 0.05 above the launch point lets a point lying exactly on a surface still hit
        // it.
        class_243 start = launch.method_1031(0.0, 0.05, 0.0);
        class_3965 ground = world.method_17742(new class_3959(start,
                start.method_1023(0.0, GROUND_SEARCH, 0.0), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        // If nothing is found within GROUND_SEARCH, the circle stays at the aim point.
        if (ground.method_17783() == class_239.class_240.field_1333) return launch;

        return ground.method_17784();
    }

    /** The telegraph's anchor and clock: the clock holds before the trigger while held, then runs in real time. */
    private static final class Preview implements TelegraphAnchor {
        private final long trigger;
        private final boolean blast;
        private boolean held = true;
        @Nullable
        private class_243 frozen;
        @Nullable
        private FxHandle handle;

        Preview(long trigger, boolean blast) {
            this.trigger = trigger;
            this.blast = blast;
        }

        class_243 locate(class_746 player, class_638 world, float tickDelta) {
            return blast ? blastLanding(player, world, tickDelta) : player.method_30950(tickDelta);
        }

        void letGo() {
            held = false;
            // Only a blast fixes its spot on let-go. Other shapes keep following the caster until
            // landed.
            if (blast) freeze();
        }

        void freeze() {
            held = false;
            // The first frozen position wins, so letGo followed by landed keeps the let-go spot.
            if (frozen != null) return;
            class_310 client = class_310.method_1551();
            // Without a player or world the clock still runs, but the circle stays unfrozen and
            // position() returns null.
            if (client.field_1724 == null || client.field_1687 == null) return;

            frozen = locate(client.field_1724, client.field_1687, 1.0F);
        }

        long clock() {
            class_638 world = class_310.method_1551().field_1687;
            // Long.MIN_VALUE is returned when there is no world.
            if (world == null) return Long.MIN_VALUE;
            long now = world.method_8510();
            // While held, the clock stops one tick short of the trigger. For example, with trigger
            // 200 and world time 250 it reads 199. Once let go it reads real time, so a late
            // release triggers at once.
            return held ? Math.min(now, trigger - 1) : now;
        }

        @Nullable
        @Override
        public class_243 position(float tickDelta) {
            if (frozen != null) return frozen;
            class_310 client = class_310.method_1551();
            return client.field_1724 == null || client.field_1687 == null
                    ? null : locate(client.field_1724, client.field_1687, tickDelta);
        }

        @Override
        public float yaw(float tickDelta) {
            class_746 player = class_310.method_1551().field_1724;
            return player == null ? 0 : player.method_5705(tickDelta);
        }
    }
}
