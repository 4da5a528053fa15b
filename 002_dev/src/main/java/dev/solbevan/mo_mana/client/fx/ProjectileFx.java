package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.spell.CracklingLance;

import java.util.List;
import java.util.Random;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_776;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * World rendering for spell projectiles, the annihilator beam and the crackling lance, built on the
 * atlasvfx {@link FxPainter}.
 *
 * <p>Each projectile is drawn by its manipulation family, scaled by tier and by the power the caster
 * put in:
 *
 * <ul>
 *   <li>ignite — fire: flame billboards, a ring of flames and (at tier III) a magma core</li>
 *   <li>extract — ice: a spinning packed-ice crystal (tier II+ add blue-ice wings) with glitter</li>
 *   <li>destabilize — lightning: a jagged bolt with small arcs around the head (tier II+ add a rift
 *       and a ring)</li>
 *   <li>liquefy — water: a spinning water crystal with orbiting bubbles and a splash</li>
 *   <li>condense — earth: a pointed dripstone block along the heading (tier III stacks a frustum
 *       below the tip) with soft glows</li>
 *   <li>mobilize — wind: spiralling ribbons with sweep and gust sprites</li>
 *   <li>project — the mana lance, and the fallback for any other family</li>
 * </ul>
 */
public final class ProjectileFx {

    // ---- textures ------------------------------------------------------------------------------

    private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");
    private static final FxSprite FLAME = FxSprite.particle("flame");
    private static final FxSprite MAGMA = FxSprite.blocks("magma");
    private static final FxSprite ICE = FxSprite.blocks("packed_ice");
    private static final FxSprite BLUE_ICE = FxSprite.blocks("blue_ice");
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite WATER = FxSprite.blocks("water_still");
    private static final FxSprite SPLASH = FxSprite.particleRun("splash", 4);
    private static final FxSprite BUBBLE = FxSprite.particle("bubble");
    private static final FxSprite SWEEP = FxSprite.particleRun("sweep", 8);
    private static final FxSprite GUST = FxSprite.particleRun("small_gust", 7);
    private static final FxSprite SPELL = FxSprite.particleRun("spell", 8);
    private static final FxSprite GLYPHS = FxSprite.particleSet(
            "sga_a", "sga_e", "sga_i", "sga_k", "sga_n", "sga_r", "sga_t", "sga_x");
    /** The identity rotation. */
    private static final Quaternionf FLAT_FACE = new Quaternionf();

    private ProjectileFx() {}

    /**
     * Per-frame placement of the projectile: position, travel basis, size and the time used to
     * animate it.
     */
    record Body(class_243 at, class_243 heading, Vector3f across, Vector3f up,
                float scale, float time, ManipulationTier tier, int color, int id) {
        /** World point {@code d} blocks along the travel direction. */
        class_243 ahead(double d) {
            return at.method_1019(heading.method_1021(d));
        }

        /** World point offset along the across/up/heading axes. */
        class_243 offset(double a, double u, double h) {
            return at.method_1031(
                    across.x * a + up.x * u + heading.field_1352 * h,
                    across.y * a + up.y * u + heading.field_1351 * h,
                    across.z * a + up.z * u + heading.field_1350 * h);
        }
    }

    // ---- the public surface --------------------------------------------------------------------

    /**
     * Renders one projectile, chosen by its manipulation's id path; no manipulation or an unknown id
     * falls back to the mana lance.
     */
    public static void render(SpellProjectileEntity entity, float tickDelta, class_4587 matrices,
                              class_4597 vertices, int light, Quaternionf camera) {
        Body body = body(entity, tickDelta);
        ManaManipulation manipulation = entity.manipulation();
        String family = manipulation == null ? "project" : manipulation.id().method_12832();

        // dripstone is a block model: it is rendered directly, outside the painter's passes
        if (family.equals("condense")) {
            dripstone(body, matrices, vertices, light);
        }

        FxPainter painter = FxPainter.world(vertices, matrices.method_23760().method_23761(), camera, body.at());
        // Every family function is called once per pass; the sprite, beam and glow calls
        // presumably only emit in the pass they belong to, and the crystals check the pass
        // themselves so they are drawn only once.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            switch (family) {
                case "ignite" -> fire(painter, body);
                case "extract" -> ice(painter, body, vertices, matrices, light, pass);
                case "destabilize" -> lightning(painter, body);
                case "liquefy" -> water(painter, body, vertices, matrices, light, pass);
                case "condense" -> earthLight(painter, body);
                case "mobilize" -> wind(painter, body);
                default -> mana(painter, body);
            }
        }
        painter.finish();
    }

    /** Builds the frame placement: interpolated position plus a stable travel basis. */
    private static Body body(SpellProjectileEntity entity, float t) {
        class_243 direction = entity.isEmbedded() ? entity.facing() : entity.method_18798();
        // A resting projectile has a near-zero velocity, so the heading falls back to its facing,
        // and then to +z, since normalizing a zero vector gives no usable direction.
        if (direction.method_1027() < 1.0E-6) {
            direction = entity.facing().method_1027() < 1.0E-6 ? new class_243(0, 0, 1) : entity.facing();
        }
        class_243 heading = direction.method_1029();
        Vector3f h = new Vector3f((float) heading.field_1352, (float) heading.field_1351, (float) heading.field_1350);
        // The helper axis must not be near-parallel to the heading, or the cross product collapses
        // toward zero and normalize yields NaN; switching to the x axis once |y| reaches 0.9 keeps
        // it well away from parallel for steep shots.
        Vector3f helper = Math.abs(h.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        // Across is perpendicular to both the helper and the heading, and up is then perpendicular
        // to heading and across, so the three axes form an orthonormal basis for every non-zero
        // heading.
        Vector3f across = new Vector3f(helper).cross(h).normalize();
        Vector3f up = new Vector3f(h).cross(across).normalize();

        // Tier sets the base size; power swells it further, capped so a fully charged
        // projectile never balloons.
        float tierScale = switch (entity.tier()) {
            case I -> 0.72F;
            case II -> 1.0F;
            case III -> 1.32F;
        };
        // Power enters as a square root so early charge matters most; power 0 gives 0.86, power 25
        // gives 0.86 + 5 × 0.08 = 1.26, and from about 37.5 on it stays at the 1.35 cap. Negative
        // power is clamped to 0 before the root.
        float powerScale = (float) Math.min(1.35, 0.86 + Math.sqrt(Math.max(0, entity.power())) * 0.08);
        // The time is age plus partial tick, so animations advance smoothly between ticks and
        // depend only on the entity's age.
        return new Body(entity.method_30950(t), heading, across, up,
                tierScale * powerScale, entity.field_6012 + t, entity.tier(), entity.color(), entity.method_5628());
    }

    // ---- the elements --------------------------------------------------------------------------

    /** Ignite: stacked fire billboards, a ring of flames and a burning core. */
    private static void fire(FxPainter painter, Body b) {
        float s = b.scale();
        int tier = b.tier().ordinal();

        // a trail and three fire billboards stacked behind the head
        trail(painter, b, (1.6F + tier * 1.1F) * s, 0.55F * s, 0xFF5B20, 0xFFE2A0);
        for (int i = 0; i < 3; i++) {
            class_243 back = b.ahead(-0.12 - i * 0.18 * s);
            float lick = 0.85F + 0.15F * class_3532.method_15374(b.time() * 0.9F + i * 2.1F);
            painter.sprite(FxBlend.EMISSIVE, FIRE, 0, b.id() + i, false,
                    back, (0.9F - i * 0.12F) * s * lick, b.time() * 0.07F + i * 1.9F,
                    0xFFFFFF, 0.9F - i * 0.2F, 15728880, false);
        }

        // a ring of flames circling the head
        int jets = 4 + tier * 2;
        for (int i = 0; i < jets; i++) {
            float angle = i * 6.2831855F / jets + b.time() * 0.3F;
            class_243 around = b.offset(
                    class_3532.method_15362(angle) * 0.22 * s,
                    class_3532.method_15374(angle) * 0.22 * s,
                    -0.1 * s);
            painter.sprite(FxBlend.EMISSIVE, FLAME, 0, 0, false,
                    around, 0.32F * s, angle, 0xFFFFFF, 0.85F, 15728880, false);
        }

        // tier III keeps a shard of magma inside the flame, like the core of a comet
        if (b.tier() == ManipulationTier.III) {
            painter.sprite(FxBlend.LIT, MAGMA, 0, 0, false,
                    b.at(), 0.45F * s, b.time() * 0.1F, 0x7A605A, 1.0F, 15728880, false);
            painter.sprite(FxBlend.EMISSIVE, MAGMA, 0, 0, false,
                    b.at(), 0.43F * s, b.time() * 0.1F, 0xFFFFFF,
                    0.7F + 0.2F * class_3532.method_15374(b.time() * 0.3F), 15728880, false);
        }

        painter.glow(b.at(), 0.85F * s, 0xFF6A2B, 0.75F);
        painter.glow(b.at(), 0.28F * s, 0xFFF0C0, 0.95F);
    }

    /** Extract: a spinning packed-ice crystal, blue-ice wings and a glitter haze. */
    private static void ice(FxPainter painter, Body b, class_4597 vertices, class_4587 matrices,
                            int light, FxPass pass) {
        float s = b.scale();
        int tier = b.tier().ordinal();
        float length = (0.78F + tier * 0.34F) * s;
        float radius = (0.13F + tier * 0.035F) * s;

        // Crystals write straight to the block buffer and are flushed at once, so they are drawn
        // only in the lit block-atlas pass; drawing them in every pass would stack several copies.
        if (pass == FxPass.lit(AtlasRef.BLOCK)) {
            crystal(vertices, matrices, b, ICE, 0xDDF4FF, radius, length, 4, b.time() * 0.6F, 0.92F, light);
            // tier II+ add two smaller blue-ice wings beside the packed-ice core
            if (tier > 0) {
                for (int side = -1; side <= 1; side += 2) {
                    // Each wing is a copy of the body moved sideways by just over the core radius
                    // and slightly back, keeping the same heading and basis so it rolls alongside
                    // the core.
                    Body wing = new Body(b.offset(side * radius * 1.1, 0, -length * 0.1), b.heading(),
                            b.across(), b.up(), b.scale(), b.time(), b.tier(), b.color(), b.id());
                    class_243 shift = wing.at().method_1020(b.at());
                    matrices.method_22903();
                    matrices.method_22904(shift.field_1352, shift.field_1351, shift.field_1350);
                    crystal(vertices, matrices, wing, BLUE_ICE, 0xCFEFFF,
                            radius * 0.5F, length * 0.55F, 4, b.time() * 0.6F + side, 0.85F, light);
                    matrices.method_22909();
                }
            }
        }

        // a trail and glitter twinkling around the crystal
        trail(painter, b, (1.2F + tier * 0.6F) * s, 0.3F * s, 0x7FD8FF, 0xE8FAFF);
        int twinkles = 3 + tier;
        for (int i = 0; i < twinkles; i++) {
            float phase = i * 2.4F;
            // Negative halves of the sine are clamped to zero, so each twinkle is fully hidden for
            // half its cycle rather than showing at negative alpha.
            float spark = Math.max(0, class_3532.method_15374(b.time() * 0.35F + phase));
            class_243 spot = b.offset(class_3532.method_15362(phase) * radius * 1.2,
                    class_3532.method_15374(phase) * radius * 1.2,
                    (i % 3 - 1) * length * 0.25);
            painter.sprite(FxBlend.EMISSIVE, GLITTER,
                    (b.time() * 0.05F + i * 0.3F) % 1.0F, 0, true,
                    spot, 0.22F * s, 0, 0xE8FAFF, spark, 15728880, false);
        }

        painter.glow(b.at(), 0.6F * s, 0x7FD8FF, 0.45F);
        painter.glow(b.ahead(length * 0.45), 0.18F * s, 0xFFFFFF, 0.8F);
    }

    /** Destabilize: a jagged bolt trailing behind and small arcs around the head, more at higher tiers. */
    private static void lightning(FxPainter painter, Body b) {
        float s = b.scale();
        int tier = b.tier().ordinal();
        // Seeding from the id plus the whole-tick part of the time keeps the bolt's shape fixed
        // for a tick and reshuffles it on the next, so it flickers once per tick and not every
        // frame; two projectiles with different ids never share a shape in the same tick.
        Random zap = new Random(b.id() * 31L + (long) b.time());
        // the main bolt: a jagged chain from the head back along the tail
        class_243 previous = b.at();
        float tail = (1.4F + tier * 0.8F) * s;
        for (int i = 1; i <= 5; i++) {
            class_243 next = b.ahead(-tail * i / 5.0)
                    .method_1031((zap.nextDouble() - 0.5) * 0.25 * s,
                            (zap.nextDouble() - 0.5) * 0.25 * s,
                            (zap.nextDouble() - 0.5) * 0.25 * s);
            // Thickness and alpha drop linearly per segment: 1.0 at the head, 0.2 on the fifth
            // segment, so the bolt never quite reaches zero.
            float thin = 1.0F - (i - 1) / 5.0F;
            painter.beam(previous, next, 0.22F * s * thin, 0xC8A2FF, 0.7F * thin);
            painter.beam(previous, next, 0.06F * s * thin, 0xFFFFFF, thin);
            previous = next;
        }

        // branching arcs flashing across the head, like discharge around a conductor
        int forks = 3 + tier;
        for (int i = 0; i < forks; i++) {
            // Each arc's endpoints lie on a sphere of radius 0.25·s around the head, and the
            // midpoint is jittered off the chord so the arc bends.
            Vector3f from = unit(zap).mul(0.25F * s);
            Vector3f to = unit(zap).mul(0.25F * s);
            class_243 a = b.at().method_1031(from.x, from.y, from.z);
            class_243 c = b.at().method_1031(to.x, to.y, to.z);
            class_243 mid = a.method_35590(c, 0.5).method_1031((zap.nextDouble() - 0.5) * 0.2 * s,
                    (zap.nextDouble() - 0.5) * 0.2 * s, (zap.nextDouble() - 0.5) * 0.2 * s);
            painter.beam(a, mid, 0.06F * s, 0xE6D0FF, 0.9F);
            painter.beam(mid, c, 0.06F * s, 0xE6D0FF, 0.9F);
        }

        // tier II+ add a rift and a ring at the head
        if (tier >= 1) {
            painter.rift(b.at(), 0.12F * s, b.time() * 0.01F);
            painter.ring(b.at(), painter.facing(), 0.13F * s, 0.04F * s, 0xC8A2FF, 0.9F);
        }

        painter.sprite(FxBlend.EMISSIVE, SPARK, (b.time() * 0.15F) % 1.0F, 0, true,
                b.at(), 0.75F * s, b.time() * 0.4F, 0xE6D0FF, 0.9F, 15728880, false);
        painter.glow(b.at(), 0.8F * s, 0xA070FF, 0.7F);
        painter.glow(b.at(), 0.2F * s, 0xFFFFFF, 1.0F);
    }

    /** Liquefy: a spinning water crystal with orbiting bubbles and a splash. */
    private static void water(FxPainter painter, Body b, class_4597 vertices,
                              class_4587 matrices, int light, FxPass pass) {
        float s = b.scale();
        int tier = b.tier().ordinal();
        float radius = (0.26F + tier * 0.045F) * s;

        if (pass == FxPass.lit(AtlasRef.BLOCK)) {
            // an eight-sided bipyramid of still water along the heading
            crystal(vertices, matrices, b, WATER, 0x3F76E4, radius, radius * 2.6F, 8,
                    b.time() * 0.05F, 0.75F, light);
        }

        // a trail with bubbles orbiting behind the head
        trail(painter, b, (1.0F + tier * 0.6F) * s, 0.35F * s, 0x3FA9F5, 0xC8ECFF);
        int bubbles = 2 + tier;
        for (int i = 0; i < bubbles; i++) {
            float angle = i * 6.2831855F / bubbles + b.time() * 0.15F;
            class_243 orbit = b.offset(class_3532.method_15362(angle) * radius * 1.5,
                    class_3532.method_15374(angle) * radius * 1.5, -radius * 0.5);
            painter.sprite(FxBlend.EMISSIVE, BUBBLE, 0, 0, false,
                    orbit, 0.12F * s, 0, 0xFFFFFF, 0.9F, 15728880, false);
        }
        painter.sprite(FxBlend.EMISSIVE, SPLASH, (b.time() * 0.12F) % 1.0F, 0, true,
                b.ahead(-radius * 0.8), 0.7F * s, b.time() * 0.1F, 0xCFEBFF, 0.6F, 15728880, false);

        painter.glow(b.at(), 0.55F * s, 0x3FA9F5, 0.35F);
        painter.glow(b.ahead(radius * 0.6), 0.12F * s, 0xFFFFFF, 0.6F);
    }

    /** Condense: a pointed dripstone block along the heading; tier III stacks a frustum below the tip. */
    private static void dripstone(Body b, class_4587 matrices, class_4597 vertices, int light) {
        class_2680 tip = class_2246.field_28048.method_9564()
                .method_11657(class_5689.field_28050, class_2350.field_11036)
                .method_11657(class_5689.field_28051, class_5691.field_28065);
        class_2680 frustum = tip.method_11657(class_5689.field_28051, class_5691.field_28066);

        boolean boulder = b.tier() == ManipulationTier.III;
        float size = boulder ? 0.9F * b.scale() : (b.tier() == ManipulationTier.I ? 0.75F : 1.0F) * b.scale();

        // a slight wobble as it flies; the tip always points the way it travels
        float wobble = (float) Math.sin(b.time() * 0.4) * 0.06F;
        matrices.method_22903();
        // Block models point their tip along +y, so rotating +y onto the heading makes the tip
        // lead the flight; the wobble is applied after this, in the block's own frame.
        matrices.method_22907(new Quaternionf().rotationTo(0, 1, 0,
                (float) b.heading().field_1352, (float) b.heading().field_1351, (float) b.heading().field_1350));
        matrices.method_22907(new Quaternionf().rotationXYZ(wobble, 0, wobble * 0.7F));
        // Scaling comes before the centring translations, so those translations are in block units
        // and the model stays centred at every size.
        matrices.method_22905(size, size, size);

        class_776 blocks = class_310.method_1551().method_1541();
        if (boulder) {
            // Tier III shifts down a whole block so the frustum sits below the origin, then moves
            // up one block so the tip sits above it and ends at the travel point.
            matrices.method_22904(-0.5, -1.0, -0.5);
            blocks.method_3353(frustum, matrices, vertices, light, class_4608.field_21444);
            matrices.method_22904(0, 1, 0);
        } else {
            // Half a block in each axis centres the single tip block on the projectile's position.
            matrices.method_22904(-0.5, -0.5, -0.5);
        }
        blocks.method_3353(tip, matrices, vertices, light, class_4608.field_21444);
        // The pop must pair with the push above, or later rendering would inherit the rotation and
        // scale.
        matrices.method_22909();
    }

    /** The earth layer's flying form is the dripstone itself; this adds only soft glows around it. */
    private static void earthLight(FxPainter painter, Body b) {
        float s = b.scale();
        // The tier III form is two blocks tall, so its tip glow sits farther ahead.
        float length = b.tier() == ManipulationTier.III ? 1.8F * s : 0.8F * s;
        trail(painter, b, (1.0F + b.tier().ordinal() * 0.6F) * s, 0.35F * s, 0xC8B49A, 0xF0E0C8);
        painter.glow(b.ahead(length * 0.5), 0.2F * s, 0xFFE8C8, 0.55F);
        painter.glow(b.at(), 0.5F * s, 0xD9A066, 0.18F);
    }

    /** Mobilize: vortex ribbons corkscrewing down the trail, swept gusts, and a bright core. */
    private static void wind(FxPainter painter, Body b) {
        float s = b.scale();
        int tier = b.tier().ordinal();
        float spin = b.time() * (0.35F + tier * 0.1F);
        int ribbons = 2 + tier;
        float length = (1.6F + tier * 0.8F) * s;

        for (int r = 0; r < ribbons; r++) {
            class_243 previous = null;
            int segments = 8;
            for (int i = 0; i <= segments; i++) {
                float along = i / (float) segments;
                // Over the full length each ribbon turns a further 6 radians, just short of one
                // full turn; the ribbons start at even spacings around the head.
                float angle = spin + r * 6.2831855F / ribbons + along * 6.0F;
                // The orbit shrinks to 60% at the tail, so each ribbon narrows as it trails off.
                float orbit = 0.28F * s * (1.0F - along * 0.4F);
                class_243 point = b.offset(class_3532.method_15362(angle) * orbit,
                        class_3532.method_15374(angle) * orbit, -length * along);
                if (previous != null) {
                    painter.beam(previous, point, 0.07F * s * (1.0F - along), 0xEAFFF2, 0.7F * (1.0F - along));
                }
                previous = point;
            }
        }

        // a sweep spinning around the nose, with a small gust spinning the other way
        painter.sprite(FxBlend.EMISSIVE, SWEEP, (b.time() * 0.12F) % 1.0F, 0, true,
                b.at(), (0.75F + tier * 0.2F) * s, spin, 0xE8FFF0, 0.75F, 15728880, false);
        painter.sprite(FxBlend.EMISSIVE, GUST, (b.time() * 0.1F) % 1.0F, 0, true,
                b.ahead(-0.15 * s), 0.6F * s, -spin, 0xFFFFFF, 0.6F, 15728880, false);

        painter.glow(b.at(), 0.45F * s, 0xD8F5E3, 0.35F);
        painter.glow(b.ahead(0.1 * s), 0.12F * s, 0xFFFFFF, 0.7F);
    }

    /** Project: the pure mana lance — a finned beam spear (tier II+) wrapped in orbiting glyphs. */
    private static void mana(FxPainter painter, Body b) {
        float s = b.scale();
        boolean prism = b.tier() != ManipulationTier.I;
        int prismColor = 0xE86AF0;

        if (prism) {
            // the spear head: a fat additive needle with a hot white seam
            float length = 1.2F * s;
            painter.beam(b.ahead(-length * 0.5), b.ahead(length * 0.5), 0.3F * s, prismColor, 0.6F);
            painter.beam(b.ahead(-length * 0.5), b.ahead(length * 0.6), 0.08F * s, 0xFFFFFF, 0.95F);
            // four fins canted back from the shaft
            for (int i = 0; i < 4; i++) {
                // Fins are a quarter turn apart and spin slowly about the shaft.
                float angle = i * 1.5707964F + b.time() * 0.15F;
                Vector3f out = new Vector3f(b.across()).mul(class_3532.method_15362(angle))
                        .add(new Vector3f(b.up()).mul(class_3532.method_15374(angle)));
                Vector3f along = new Vector3f((float) -b.heading().field_1352, (float) -b.heading().field_1351,
                        (float) -b.heading().field_1350);
                // Each fin starts just off the shaft slightly behind the centre and leans halfway
                // between outward and backward.
                painter.petal(
                        b.ahead(-length * 0.15).method_1031(out.x * 0.05, out.y * 0.05, out.z * 0.05),
                        new Vector3f(out).add(along).normalize(), new Vector3f(along).cross(out).normalize(),
                        0.45F * s, 0.12F * s, 0xFFFFFF, prismColor, 0.8F);
            }
        }

        trail(painter, b, (prism ? 1.8F : 1.0F) * s, 0.3F * s, prismColor, 0xFFE0FF);
        // rotating glyphs wrap the head
        int glyphs = prism ? 5 : 3;
        for (int i = 0; i < glyphs; i++) {
            float angle = i * 6.2831855F / glyphs + b.time() * 0.2F;
            class_243 spot = b.offset(class_3532.method_15362(angle) * 0.3 * s,
                    class_3532.method_15374(angle) * 0.3 * s, -0.1 * s);
            painter.sprite(FxBlend.EMISSIVE, GLYPHS, 0, b.id() + i, false,
                    spot, 0.18F * s, 0, 0xF7C8FA, 0.9F, 15728880, false);
        }
        painter.sprite(FxBlend.EMISSIVE, SPELL, (b.time() * 0.1F) % 1.0F, 0, true,
                b.at(), 0.55F * s, b.time() * 0.1F, 0xF3A6F7, 0.8F, 15728880, false);

        painter.glow(b.at(), 0.55F * s, prismColor, 0.6F);
        painter.glow(b.at(), 0.16F * s, 0xFFFFFF, 1.0F);
    }

    // ---- the annihilator beam ------------------------------------------------------------------

    /**
     * Renders the annihilator beam: 96 blocks long while live, its recorded length (at least 0.25)
     * once spent, faded by the entity's beam alpha. Drawn as a triple beam — a wide dim aura, a
     * brighter jacket and a white-hot core — with glows at both ends.
     */
    public static void annihilator(SpellProjectileEntity entity, float tickDelta, class_4587 matrices,
                                   class_4597 vertices, Quaternionf camera) {
        // The alpha is clamped to 0–1, and a fully faded beam returns before any painter work.
        float alpha = class_3532.method_15363(entity.annihilatorBeamAlpha(tickDelta), 0.0F, 1.0F);
        if (alpha <= 0.0F) {
            return;
        }
        float length = entity.isAnnihilatorSpent()
                ? Math.max(0.25F, entity.annihilatorBeamLength())
                : 96.0F;
        class_243 from = entity.method_30950(tickDelta);
        // A zero facing falls back to +z, since normalizing it gives no direction.
        class_243 direction = entity.facing().method_1027() < 1.0E-6
                ? new class_243(0.0, 0.0, 1.0) : entity.facing().method_1029();
        class_243 to = from.method_1019(direction.method_1021(length));

        FxPainter painter = FxPainter.world(vertices, matrices.method_23760().method_23761(), camera, from);
        painter.begin(FxPass.GLOW);

        // outer aura, jacket, and a narrowing white-hot core
        painter.beam(from, to, 0.1F, 0x934CFF, 0.35F * alpha);
        painter.beam(from, to, 0.038F, 0xD7C1FF, 0.75F * alpha);
        painter.beam(from, to, 0.014F, 0xFFFFFF, alpha);

        painter.glow(from, 0.35F, 0xD7C1FF, 0.8F * alpha);
        painter.glow(to, 0.5F, 0x934CFF, 0.8F * alpha);
        painter.glow(to, 0.15F, 0xFFFFFF, alpha);
        painter.finish();
    }

    // ---- the crackling lance -------------------------------------------------------------------

    /**
     * Renders the crackling lance bolt: a jittering main arc from the origin along the entity's
     * facing plus crooked side branches (see {@link CracklingLance}), all drawn as glowing beams in a
     * single glow pass. A non-positive recorded length falls back to 40 blocks.
     */
    public static void cracklingLance(SpellProjectileEntity entity, float tickDelta, class_4587 matrices,
                                      class_4597 vertices, Quaternionf camera, double jitter) {
        float alpha = class_3532.method_15363(entity.cracklingAlpha(tickDelta), 0.0F, 1.0F);
        if (alpha <= 0.0F) {
            return;
        }
        float length = entity.cracklingLength();
        if (length <= 0.0F) {
            length = 40.0F;
        }
        // The interpolated position is discarded here; the painter's origin is the zero vector, so
        // the path is built relative to that origin and not from this position.
        entity.method_30950(tickDelta);
        class_243 axis = entity.facing();
        int seed = entity.cracklingSeed();
        int color = entity.color();
        // The shimmer seed combines the bolt seed and the whole-tick age, so the jitter changes
        // once per tick while the branch layout, seeded by the seed alone, stays fixed.
        long shimmer = seed * 31L + entity.field_6012;

        FxPainter painter = FxPainter.world(vertices, matrices.method_23760().method_23761(), camera,
                class_243.field_1353);
        painter.begin(FxPass.GLOW);

        // the main bolt, then its branches, thinner and dimmer by generation
        arc(painter, CracklingLance.path(class_243.field_1353, axis.method_1021(length), jitter, shimmer), 1.0F,
                color, alpha);
        int branchIndex = 0;
        for (CracklingLance.Branch branch : CracklingLance.branches(axis, length, seed, entity.power())) {
            branchIndex++;
            // First-generation branches use 0.55 and later ones 0.3, giving widths of 0.7075 and
            // 0.545 and alpha factors of 0.7975 and 0.685 of the main bolt.
            float thick = branch.generation() == 1 ? 0.55F : 0.3F;
            // Each branch gets its own shimmer offset, so branches do not jitter in step with each
            // other.
            arc(painter, CracklingLance.path(branch.start(), branch.end(), jitter * 0.7, shimmer + branchIndex * 977L),
                    0.35F + thick * 0.65F, color, alpha * (0.55F + thick * 0.45F));
        }

        painter.glow(class_243.field_1353, 0.4F, 0xD7C1FF, alpha);
        painter.finish();
    }

    /** One jagged stroke: a wide color jacket, a tight hot core, and glows at each joint. */
    private static void arc(FxPainter painter, List<class_243> path, float thickness, int color, float alpha) {
        // A path of fewer than two points draws nothing.
        for (int i = 1; i < path.size(); i++) {
            class_243 a = path.get(i - 1);
            class_243 b = path.get(i);
            painter.beam(a, b, 0.5F * thickness, color, 0.45F * alpha);
            painter.beam(a, b, 0.19F * thickness, 0xD7C1FF, 0.8F * alpha);
            painter.beam(a, b, 0.056F * thickness, 0xFFFFFF, alpha);
            painter.glow(b, 0.18F * thickness, 0xE6D0FF, 0.6F * alpha);
        }
    }

    // ---- shared builders -----------------------------------------------------------------------

    /** Three tapering beam segments stepping back from the head: a wide outer beam and a thin inner one. */
    private static void trail(FxPainter painter, Body b, float length, float thickness, int outside, int inside) {
        int steps = 3;
        for (int i = 0; i < steps; i++) {
            // With three steps the segments cover thirds of the length, tapering from full width
            // to 2/3 and then 1/3 of it.
            float near = i / (float) steps;
            float far = (i + 1) / (float) steps;
            float taper = 1.0F - near;
            class_243 from = b.ahead(-length * near);
            class_243 to = b.ahead(-length * far);
            painter.beam(from, to, thickness * taper, outside, 0.5F * taper);
            painter.beam(from, to, thickness * 0.3F * taper, inside, 0.8F * taper);
        }
    }

    /**
     * A bipyramid along the heading, rolled about it, textured with a block-atlas sprite and drawn
     * immediately. Skipped when the sprite is missing.
     *
     * @param radius the radius of the ring of side points around the middle
     */
    static void crystal(class_4597 vertices, class_4587 matrices, Body b, FxSprite face, int tint,
                        float radius, float length, int sides, float spin, float sheen, int light) {
        class_1058 sprite = face.frame(0, 0, false);
        if (sprite == null) {
            return;
        }
        class_4588 out = vertices.getBuffer(class_1921.method_23580(AtlasRef.BLOCK.texture()));
        class_4587.class_4665 pose = matrices.method_23760();
        // Apexes and ring points are relative to the body position, because the pose matrix
        // already places the origin there.
        class_243 front = b.ahead(length * 0.5).method_1020(b.at());
        class_243 back = b.ahead(-length * 0.5).method_1020(b.at());
        float u0 = sprite.method_4594();
        float u1 = sprite.method_4577();
        float v0 = sprite.method_4593();
        float v1 = sprite.method_4575();
        float um = (u0 + u1) * 0.5F;
        for (int i = 0; i < sides; i++) {
            float a0 = spin + i * 6.2831855F / sides;
            float a1 = spin + (i + 1) * 6.2831855F / sides;
            class_243 r0 = b.offset(class_3532.method_15362(a0) * radius, class_3532.method_15374(a0) * radius, 0)
                    .method_1020(b.at());
            class_243 r1 = b.offset(class_3532.method_15362(a1) * radius, class_3532.method_15374(a1) * radius, 0)
                    .method_1020(b.at());
            // Facets whose ring point faces up are brighter: tone runs from 0.6 facing down to 1.0
            // facing up.
            float tone = 0.8F + 0.2F * (float) r0.method_1029().field_1351;
            int color = shadeOf(tint, tone);
            // Each side forms two triangles, one to each apex, making a bipyramid with 2 × sides
            // faces.
            for (class_243 apex : new class_243[]{front, back}) {
                facet(out, pose, apex, r0, r1, um, v0, u0, u1, v1, color, sheen, light);
            }
        }
        // The block buffer is flushed here so the crystal is drawn before the painter's later
        // passes.
        FxPainter.drawNow(vertices, class_1921.method_23580(AtlasRef.BLOCK.texture()));
    }

    // one triangle, written as a quad with the last vertex repeated
    private static void facet(class_4588 out, class_4587.class_4665 pose, class_243 tip, class_243 a, class_243 b,
                              float um, float v0, float u0, float u1, float v1, int color, float sheen, int light) {
        crystalVertex(out, pose, tip, um, v0, color, sheen, light);
        crystalVertex(out, pose, a, u0, v1, color, sheen, light);
        crystalVertex(out, pose, b, u1, v1, color, sheen, light);
        // Repeating the last vertex turns the triangle into a degenerate quad, since the block
        // render layer takes quads.
        crystalVertex(out, pose, b, u1, v1, color, sheen, light);
    }

    // the crystal normal always points up
    private static void crystalVertex(class_4588 out, class_4587.class_4665 pose, class_243 p, float u, float v,
                                      int color, float sheen, int light) {
        out.method_56824(pose, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
                        (int) (class_3532.method_15363(sheen, 0.0F, 1.0F) * 255.0F))
                .method_22913(u, v).method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(pose, 0.0F, 1.0F, 0.0F);
    }

    private static int shadeOf(int rgb, float by) {
        // Each channel is capped at 255 so a factor above 1 cannot carry into the next channel;
        // the alpha byte of the input is dropped.
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * by));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * by));
        int b = Math.min(255, (int) ((rgb & 0xFF) * by));
        return (r << 16) | (g << 8) | b;
    }

    private static Vector3f unit(Random random) {
        Vector3f v = new Vector3f();
        do {
            v.set(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 0.001F || v.lengthSquared() > 1);
        return v.normalize();
    }
}
