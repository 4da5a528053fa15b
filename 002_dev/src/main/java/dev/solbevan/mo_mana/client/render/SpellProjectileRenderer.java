/*
 * Renders spell projectile entities by handing each body to DeferredBodies. The body is drawn
 * later, in world space, by whichever drawer matches the projectile kind, and the base entity
 * render still runs each frame. Annihilators, crackling lances, ground spikes and meteors skip
 * frustum culling. Ground spikes are built from pointed dripstone block states, and every other
 * kind goes to an Fx helper.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.client.fx.MeteorFx;
import dev.solbevan.mo_mana.client.fx.ProjectileFx;
import dev.solbevan.mo_mana.client.fx.WaveFx;
import dev.solbevan.mo_mana.entity.GroundSpike;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_776;
import net.minecraft.class_897;

import org.joml.Quaternionf;

/**
 * Renders all spell projectiles. Each body is drawn BY HAND through
 * {@link DeferredBodies}; the vanilla render pass still runs as well.
 */
public final class SpellProjectileRenderer extends class_897<SpellProjectileEntity> {
    /** Plain white texture. */
    private static final class_2960 TEXTURE = class_2960.method_60655("minecraft", "textures/misc/white.png");

    /** Jitter passed to the crackling lance. */
    private static final double MAIN_JITTER = 0.45;

    /**
     * Both inherited shadow fields are zeroed, so no vanilla shadow is drawn under a projectile.
     */
    public SpellProjectileRenderer(class_5617.class_5618 context) {
        super(context);
        field_4673 = 0f;
        field_4672 = 0f;
    }

    /**
     * For the four listed kinds this returns true whatever the frustum holds. Every other kind
     * defers to the base frustum test.
     */
    @Override
    public boolean method_3933(SpellProjectileEntity entity, class_4604 frustum,
                               double x, double y, double z) {
        // These kinds draw geometry far from the entity's own box, so they are never culled.
        return entity.isAnnihilator() || entity.isCracklingLance()
                || entity.isGroundSpike() || entity.isMeteor()
                || super.method_3933(entity, frustum, x, y, z);
    }

    /**
     * Only queues the body, with the light sampled here. Placement happens later in DeferredBodies
     * from the entity's own interpolated position, so the `matrices` passed in are not used for
     * the body.
     */
    @Override
    public void method_3936(SpellProjectileEntity entity, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertices, int light) {
        // Queued before the base render runs, so the body is queued even if that render returns
        // early.
        DeferredBodies.defer(entity, light, SpellProjectileRenderer::drawBody);
        super.method_3936(entity, yaw, tickDelta, matrices, vertices, light);
    }

    /** Picks the body drawer by projectile kind. */
    private static void drawBody(SpellProjectileEntity entity, float tickDelta, class_4587 matrices,
                                 class_4597 vertices, int light, Quaternionf camera) {
        // Kinds are tested in this order, so an entity that reports several kinds gets the first
        // matching drawer. Anything unmatched gets the generic projectile drawer.
        if (entity.isGroundSpike()) {
            renderGroundSpike(entity, tickDelta, matrices, vertices, light);
        } else if (entity.isMeteor()) {
            MeteorFx.render(entity, tickDelta, matrices, vertices, light, camera);
        } else if (entity.isWave()) {
            WaveFx.render(entity, tickDelta, matrices, vertices, light, camera);
        } else if (entity.isCracklingLance()) {
            ProjectileFx.cracklingLance(entity, tickDelta, matrices, vertices, camera, MAIN_JITTER);
        } else if (entity.isAnnihilator()) {
            ProjectileFx.annihilator(entity, tickDelta, matrices, vertices, camera);
        } else {
            ProjectileFx.render(entity, tickDelta, matrices, vertices, light, camera);
        }
    }

    /**
     * Draws the spike as an upward pointed dripstone column: a frustum block with
     * a tip block on top, offset vertically by {@link GroundSpike#depthAt} for the
     * entity's age.
     */
    private static void renderGroundSpike(SpellProjectileEntity entity, float tickDelta,
                                          class_4587 matrices, class_4597 vertices,
                                          int light) {
        // The stem is an upward pointed dripstone of frustum thickness, and the tip shares the
        // same state except for a tip thickness.
        class_776 blocks = class_310.method_1551().method_1541();
        class_2680 stem = class_2246.field_28048.method_9564()
                .method_11657(class_5689.field_28050, class_2350.field_11036)
                .method_11657(class_5689.field_28051, class_5691.field_28066);
        class_2680 tip = stem.method_11657(class_5689.field_28051, class_5691.field_28065);

        matrices.method_22903();
        // The vertical offset comes from the entity's age in ticks plus the partial tick, so the
        // column moves smoothly between ticks.
        double originY = GroundSpike.depthAt(entity.field_6012 + tickDelta);
        // The −0.5 offsets on X and Z centre the one-block model on the entity's position.
        matrices.method_22904(-0.5, originY, -0.5);
        blocks.method_3353(stem, matrices, vertices, light, class_4608.field_21444);
        // The tip sits exactly one block above the stem, on the same pushed matrix.
        matrices.method_22904(0, 1, 0);
        blocks.method_3353(tip, matrices, vertices, light, class_4608.field_21444);
        matrices.method_22909();
    }

    /**
     * All spell projectiles report the same plain white texture, whatever their kind.
     */
    @Override
    public class_2960 method_3931(SpellProjectileEntity entity) {
        return TEXTURE;
    }
}
