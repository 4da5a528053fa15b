/*
 * Models one particle with randomized life, size, spin and orbit parameters. An anchored mote
 * stores an offset from its FxAnchor, rebuilt every tick from its age. A free mote stores a world
 * position moved by velocity with drag and gravity. tick saves the previous position and roll
 * before changing them, so the draw-side getters can interpolate by tickDelta. tick returns false
 * once age reaches life, and the pool removes the mote on that signal.
 */
package dev.solbevan.atlasvfx;

import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Mote {

    private final MoteRecipe recipe;
    @Nullable
    private final FxAnchor anchor;
    private final int pick;
    private final int life;
    private final float size;
    private final int tint;
    private int age;

    private double x, y, z;
    private double prevX, prevY, prevZ;
    private double vx, vy, vz;

    private float roll;
    private float prevRoll;
    private final float spin;

    private final Vector3f start;
    private final Vector3f axis;
    private final float turnRate;
    private final float radius;
    private final float phase;

    private Mote(MoteRecipe recipe, @Nullable FxAnchor anchor, Random random, float sizeScale) {
        this.recipe = recipe;
        this.anchor = anchor;

        // Random value in 0..65535, passed through to the painter with each sprite draw.
        this.pick = random.nextInt(1 << 16);
        // Life is jittered to 0.75–1.25 of the recipe's, at least 2 ticks. Example: recipe life 20
        // gives 15 to 25.
        this.life = Math.max(2, Math.round(recipe.life() * (0.75F + random.nextFloat() * 0.5F)));
        this.size = recipe.size() * sizeScale * (0.7F + random.nextFloat() * 0.6F);
        this.tint = recipe.tint();
        // Random sign, with magnitude 0.5–1.5 times the recipe spin per tick.
        this.spin = recipe.spin() * (random.nextBoolean() ? 1.0F : -1.0F) * (0.5F + random.nextFloat());
        this.roll = random.nextFloat() * 6.2831855F;
        this.prevRoll = this.roll;
        this.start = randomUnit(random);
        this.axis = randomUnit(random);
        // ORBIT motes turn at the recipe speed, and all others at 0.25 rad per tick. Both get a
        // random sign and a 0.7–1.3 jitter.
        this.turnRate = (recipe.motion() == Motion.ORBIT ? recipe.speed() : 0.25F)
            * (random.nextBoolean() ? 1.0F : -1.0F)
            * (0.7F + random.nextFloat() * 0.6F);
        // Jittered to 0.75–1.25 of recipe radius times sizeScale.
        this.radius = recipe.radius() * sizeScale * (0.75F + random.nextFloat() * 0.5F);
        this.phase = random.nextFloat() * 6.2831855F;
    }

    public static Mote anchored(
        MoteRecipe recipe,
        FxAnchor anchor,
        Random random,
        float sizeScale
    ) {
        Mote mote = new Mote(recipe, anchor, random, sizeScale);
        // Placing at t=0 and copying to prev keeps the first frame from interpolating from the
        // origin.
        mote.placeAnchored(0.0F);
        mote.prevX = mote.x;
        mote.prevY = mote.y;
        mote.prevZ = mote.z;
        return mote;
    }

    public static Mote free(
        MoteRecipe recipe,
        class_243 from,
        class_243 velocity,
        Random random,
        float sizeScale
    ) {
        Mote mote = new Mote(recipe, null, random, sizeScale);
        // The start point is jittered inside a cube of half-width radius·sizeScale around from.
        double spread = recipe.radius() * sizeScale;
        mote.x = from.field_1352 + (random.nextDouble() - 0.5) * 2 * spread;
        mote.y = from.field_1351 + (random.nextDouble() - 0.5) * 2 * spread;
        mote.z = from.field_1350 + (random.nextDouble() - 0.5) * 2 * spread;
        mote.prevX = mote.x;
        mote.prevY = mote.y;
        mote.prevZ = mote.z;
        mote.vx = velocity.field_1352;
        mote.vy = velocity.field_1351;
        mote.vz = velocity.field_1350;
        return mote;
    }

    public MoteRecipe recipe() {
        return recipe;
    }

    @Nullable
    public FxAnchor anchor() {
        return anchor;
    }

    public boolean inView() {
        return anchor != null && anchor.inView();
    }

    public int pick() {
        return pick;
    }

    public int tint() {
        return tint;
    }

    void letGo() {
        // Pushes age to life-4, so the mote expires on its fourth following tick and fades out
        // meanwhile. A mote already older keeps its age.
        age = Math.max(age, life - 4);
    }

    boolean tick() {
        // Previous values are saved before anything moves, even on the expiring tick.
        prevX = x;
        prevY = y;
        prevZ = z;
        prevRoll = roll;
        roll += spin;

        age++;
        if (age >= life) {
            return false;
        }

        if (anchor != null) {
            // Anchored motes ignore velocity, and their offset is recomputed from age/life.
            placeAnchored((float) age / life);
            return true;
        }

        x += vx;
        y += vy;
        z += vz;
        // Drag and gravity change velocity after the move, so they take effect on the next tick.
        double drag = drag(recipe.motion());
        vx *= drag;
        vy = vy * drag - recipe.gravity();
        vz *= drag;
        return true;
    }

    public static double drag(Motion motion) {
        // BURST slows faster. After 10 ticks speed is about 0.22 of the start, against about 0.66
        // for every other motion.
        return motion == Motion.BURST ? 0.86 : 0.96;
    }

    private void placeAnchored(float t) {
        Vector3f offset;
        if (recipe.motion() == Motion.GATHER) {
            // GATHER pulls the mote in along (1-t)², so at t=0.5 it sits at a quarter radius and
            // at t=1 on the anchor. It also rotates the start direction about the axis, faster
            // toward the end.
            float inward = 1.0F - t;
            float distance = radius * inward * inward;
            float turned = turnRate * age * 1.6F + t * t * 3.0F * Math.signum(turnRate);
            offset = new Vector3f(start)
                .mul(distance)
                .rotate(new Quaternionf().rotationAxis(turned, axis));
        } else {
            // Other motions circle in the plane perpendicular to axis. The radius grows to full by
            // t=0.2, and the mote bobs along the axis by up to a quarter radius.
            float swell = Math.min(1.0F, t * 5.0F);
            Vector3f across = new Vector3f(start).cross(axis);
            // If start is nearly parallel to axis, their cross product is near zero, so the x axis
            // is crossed instead.
            if (across.lengthSquared() < 0.0001F) {
                across.set(1.0F, 0.0F, 0.0F).cross(axis);
            }
            across.normalize();
            Vector3f other = new Vector3f(axis).cross(across).normalize();
            float angle = phase + turnRate * age;
            float bob = (float) Math.sin(age * 0.35F + phase) * radius * 0.25F;
            offset = across.mul((float) Math.cos(angle) * radius * swell)
                .add(other.mul((float) Math.sin(angle) * radius * swell))
                .add(new Vector3f(axis).mul(bob));
        }

        // These are offsets relative to the anchor, not world coordinates; MotePool adds the
        // anchor position at draw time.
        x = offset.x;
        y = offset.y;
        z = offset.z;
    }

    public float lifeFraction(float tickDelta) {
        return class_3532.method_15363((age + tickDelta) / life, 0.0F, 1.0F);
    }

    public float alpha(float tickDelta) {
        float t = lifeFraction(tickDelta);
        // Fades in over the first 35% of life for GATHER and 12% for the rest. It fades out
        // linearly over the last 40%. Example: t=0.8 gives out=0.5.
        float fadeIn = recipe.motion() == Motion.GATHER ? 0.35F : 0.12F;
        float in = Math.min(1.0F, t / fadeIn);
        float out = t < 0.6F ? 1.0F : 1.0F - (t - 0.6F) / 0.4F;
        return class_3532.method_15363(in * out, 0.0F, 1.0F);
    }

    public float drawnSize(float tickDelta) {
        float t = lifeFraction(tickDelta);
        return switch (recipe.motion()) {
            // GATHER shrinks to 45% of size. EMIT and BURST grow when the recipe flips and shrink
            // otherwise. Other motions keep their size.
            case GATHER -> size * (1.0F - 0.55F * t);
            case EMIT -> recipe.flips() ? size * (1.0F + 1.4F * t) : size * (1.0F - 0.4F * t);
            case BURST -> recipe.flips() ? size * (1.0F + 0.8F * t) : size * (1.0F - 0.5F * t);
            default -> size;
        };
    }

    public float roll(float tickDelta) {
        return class_3532.method_16439(tickDelta, prevRoll, roll);
    }

    /**
     * For anchored motes this is the interpolated offset, and for free motes the interpolated
     * world position.
     */
    public class_243 offsetOrPosition(float tickDelta) {
        return new class_243(
            class_3532.method_16436(tickDelta, prevX, x),
            class_3532.method_16436(tickDelta, prevY, y),
            class_3532.method_16436(tickDelta, prevZ, z)
        );
    }

    private static Vector3f randomUnit(Random random) {
        Vector3f v = new Vector3f();
        do {
            v.set(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 0.001F || v.lengthSquared() > 1.0F);
        return v.normalize();
    }
}
