/*
 * Keeps one shared registry of running effect shapes plus a capped pool of motes, and drives both
 * from the client tick and from world rendering. play and add register a shape and hand back a
 * Live handle. tick advances every shape and then the mote pool, and it wipes everything when the
 * client has no world. render draws each pass in FxPass order, shapes first and then motes. One
 * Random instance feeds all spawning helpers, so every mote shares a single random sequence.
 */
package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FxWorld {
    /**
     * Hard cap given to the mote pool; each add is also gated by the global FxBudget, so the real
     * limit can be lower.
     */
    private static final int MAX_MOTES = 2400;

    private static final FxWorld INSTANCE = new FxWorld();

    /**
     * Handle given to callers. Once ended is set, when the shape leaves the list or on clear,
     * release, cancel and flash become no-ops.
     */
    private static final class Live implements FxHandle {
        final FxShape shape;
        final FxDensity host;
        final FxLife life = new FxLife();
        boolean ended;

        Live(FxShape shape, FxDensity host) {
            this.shape = shape;
            this.host = host;
        }

        @Override public void release() { if (!ended) life.release(); }
        @Override public void cancel() { if (!ended) life.cancel(); }
        @Override public void flash() { if (!ended) life.flash(); }
        /**
         * Reports false as soon as the life is cancelled, even before the next advanceShapes
         * removes the entry.
         */
        @Override public boolean alive() { return !ended && !life.cancelled(); }
    }

    private final List<Live> shapes = new ArrayList<>();
    private final MotePool motes = new MotePool(MAX_MOTES);
    private final Random random = new Random();

    private FxWorld() {}

    public static FxWorld get() {
        return INSTANCE;
    }

    /**
     * Unlike add, this calls shape.open at once with the host's current effective density, before
     * any tick.
     */
    public FxHandle play(FxShape shape, FxDensity host) {
        Live live = new Live(shape, host);
        shapes.add(live);
        shape.open(this, host.effective());
        return live;
    }

    public FxHandle add(FxShape shape, FxDensity host) {
        Live live = new Live(shape, host);
        shapes.add(live);
        return live;
    }

    public MotePool motes() {
        return motes;
    }

    public Random random() {
        return random;
    }

    /** Whether another mote fits in the pool - see {@link FxBudget}. */
    public boolean hasRoom() {
        return motes.hasRoom();
    }

    /**
     * Silently drops the mote when the pool or budget is full.
     */
    public void spawn(MoteRecipe recipe, class_243 at, class_243 velocity, float scale) {
        if (motes.hasRoom()) {
            motes.add(Mote.free(recipe, at, velocity, random, scale));
        }
    }

    /**
     * A cloud of motes thrown out from {@code at} in all directions, biased a little upward,
     * with some spread in speed. A larger {@code reach} throws them faster and draws them bigger.
     */
    public void spray(MoteRecipe recipe, class_243 at, float reach, int count) {
        // Example: reach 3.5 gives speed 0.5, and the floor is 0.05. Each mote then gets 0.45 to
        // 1.3 times that. The y term adds 0.2·s on top of 0.8 of the random direction, which is
        // the upward bias. Scale is 0.8 + 0.15·reach capped at 2, so reach 3.5 gives 1.325 and
        // reach 8 or more gives 2.
        double speed = Math.max(0.05, reach / 7.0);
        // Stops early when room runs out, so fewer than count motes may be spawned.
        for (int i = 0; i < count && motes.hasRoom(); i++) {
            Vector3f v = unit(random);
            double s = speed * (0.45 + random.nextDouble() * 0.85);
            motes.add(Mote.free(recipe, at,
                new class_243(v.x * s, v.y * s * 0.8 + s * 0.2, v.z * s), random,
                Math.min(2.0F, 0.8F + reach * 0.15F)));
        }
    }

    /**
     * Motes fired down one axis - spread off it by at most {@code halfAngle}, at a speed
     * given by {@link FxCone#launchSpeed}.
     */
    public void jet(MoteRecipe recipe, class_243 at, class_243 axis, float halfAngle, float reach,
                    int count) {
        Vector3f middle = new Vector3f(
            (float) axis.field_1352, (float) axis.field_1351, (float) axis.field_1350);
        double speed = FxCone.launchSpeed(recipe.motion(), reach);

        for (int i = 0; i < count && motes.hasRoom(); i++) {
            Vector3f v = FxCone.sample(middle, halfAngle, random);
            // Per-mote speed varies from 0.55 to 1.15 times the launch speed.
            double s = speed * (0.55 + random.nextDouble() * 0.6);
            motes.add(Mote.free(recipe, at,
                new class_243(v.x * s, v.y * s, v.z * s), random, 1.0F));
        }
    }

    /**
     * A loose, drifting cloud: motes start spread around {@code at} and move slowly outward,
     * never downward.
     *
     * @param spread how far from {@code at} motes begin, in blocks
     * @param drift  speed of the motes
     */
    public void scatter(MoteRecipe recipe, class_243 at, float spread, int count, double drift) {
        for (int i = 0; i < count && motes.hasRoom(); i++) {
            // Start points lie within ±spread horizontally but only ±spread/2 vertically, so the
            // cloud is flattened.
            class_243 point = at.method_1031(
                (random.nextDouble() - 0.5) * 2 * spread,
                (random.nextDouble() - 0.5) * spread,
                (random.nextDouble() - 0.5) * 2 * spread);
            Vector3f v = unit(random);
            motes.add(Mote.free(recipe, point,
                new class_243(v.x * drift, Math.abs(v.y) * drift, v.z * drift), random, 1.0F));
        }
    }

    public void tick(class_310 client) {
        // With no world, everything is dropped so handles end and mote budget slots are returned.
        if (client.field_1687 == null) {
            clear();
            return;
        }

        // Shapes tick first, so motes they spawn this tick are already in the pool when motes.tick
        // runs and move once immediately.
        advanceShapes();
        motes.tick();
    }

    void advanceShapes() {
        var iterator = shapes.iterator();
        while (iterator.hasNext()) {
            Live live = iterator.next();
            // Cancelled shapes are removed without one more tick.
            if (live.life.cancelled()) {
                live.ended = true;
                iterator.remove();
                continue;
            }

            // Order matters: the shape ticks against the current life, then the life advances,
            // then done is checked on the advanced life.
            live.shape.tick(this, live.life, live.host.effective());
            live.life.advance();

            if (live.shape.done(live.life)) {
                live.ended = true;
                iterator.remove();
            }
        }
    }

    public void clear() {
        for (Live live : shapes) {
            live.ended = true;
        }
        shapes.clear();
        motes.clear();
    }

    public void render(WorldRenderHook.Context context) {
        class_638 world = class_310.method_1551().field_1687;
        // Skips all painter setup when there is no world, no render targets, or nothing to draw.
        if (world == null
            || context.consumers() == null
            || context.matrices() == null
            || (shapes.isEmpty() && motes.isEmpty())) {
            return;
        }

        float tickDelta = context.tickDelta();
        FxPainter painter = FxPainter.world(
            context.consumers(),
            context.matrices().method_23760().method_23761(),
            new Quaternionf(context.camera().method_23767()),
            context.camera().method_19326()
        );

        // Every pass redraws all uncancelled shapes and then the pool's motes whose inView is
        // false. Motes with an anchor reporting inView are drawn elsewhere.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            for (Live live : shapes) {
                if (!live.life.cancelled()) {
                    live.shape.draw(painter, world, live.life, tickDelta);
                }
            }
            motes.draw(painter, world, false, tickDelta, -1);
        }

        painter.finish();
    }

    /**
     * Rejection sampling inside the unit ball gives directions that are uniform over the sphere.
     * Near-zero vectors are rejected so normalize never divides by almost nothing.
     */
    public static Vector3f unit(Random random) {
        Vector3f v = new Vector3f();
        do {
            v.set(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 0.001F || v.lengthSquared() > 1.0F);
        return v.normalize();
    }
}
