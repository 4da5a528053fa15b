/*
 * Builds the wizard's model in code from seven textured boxes keyed by part name, then hands it
 * and a shadow size to the superclass. A tattoo layer is added that takes TattooFx::isMarked and a
 * true flag. Every wizard gets the same texture, so each part's skin offsets in biped() must match
 * that image's layout.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.fx.TattooFx;
import dev.solbevan.mo_mana.entity.WizardEntity;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_5603;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_922;

/**
 * Draws a wizard as a robed biped (player proportions, a 64×64 skin) with its tattoos glowing over
 * it: {@link TattooFx#isMarked} counts every wizard as marked, face included.
 */
public final class WizardEntityRenderer extends class_922<WizardEntity, class_572<WizardEntity>> {

    public static final class_2960 TEXTURE = MoMana.id("textures/entity/wizard.png");
    private static final float SHADOW = 0.5F;

    public WizardEntityRenderer(class_5617.class_5618 context) {
        super(context, new class_572<>(biped()), SHADOW);
        method_4046(new TattooFeatureRenderer<>(this, TattooFx::isMarked, true));
    }

    @Override
    public class_2960 method_3931(WizardEntity entity) {
        return TEXTURE;
    }

    /** The biped's parts, laid out on the skin the way a player's are. */
    private static class_630 biped() {
        // The insertion order is kept, so the parts stay in the order they are added below.
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, -4, -8, -4, 8, 8, 8, 0.0F, 0, 0, 0));
        // The same 8×8×8 box as the head, but read from u=32 and grown 0.5 on each side, so it
        // sits over the head.
        parts.put("hat", part(32, 0, -4, -8, -4, 8, 8, 8, 0.5F, 0, 0, 0));
        parts.put("body", part(16, 16, -4, 0, -2, 8, 12, 4, 0.0F, 0, 0, 0));
        // The right arm spans x -3..1 around a pivot at -5, and the left arm spans -1..3 around
        // +5, so the two arms mirror each other.
        parts.put("right_arm", part(40, 16, -3, -2, -2, 4, 12, 4, 0.0F, -5, 2, 0));
        parts.put("left_arm", part(32, 48, -1, -2, -2, 4, 12, 4, 0.0F, 5, 2, 0));
        // The legs pivot at y=12, the bottom of the 12-tall body, and ±1.9 sideways.
        parts.put("right_leg", part(0, 16, -2, 0, -2, 4, 12, 4, 0.0F, -1.9F, 12, 0));
        parts.put("left_leg", part(16, 48, -2, 0, -2, 4, 12, 4, 0.0F, 1.9F, 12, 0));
        return new class_630(List.of(), parts);
    }

    private static class_630 part(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
                                  float grow, float pivotX, float pivotY, float pivotZ) {
        // One cuboid per part, grown equally on all three axes, mapped onto a 64×64 texture, with
        // faces for every class_2350 value.
        class_630 part = new class_630(List.of(new class_630.class_628(u, v, x, y, z, sizeX, sizeY, sizeZ,
                grow, grow, grow, false, 64.0F, 64.0F, EnumSet.allOf(class_2350.class))), Map.of());
        // The same zero-rotation pivot is passed to both calls below.
        class_5603 pivot = class_5603.method_32091(pivotX, pivotY, pivotZ, 0.0F, 0.0F, 0.0F);
        part.method_41918(pivot);
        part.method_32085(pivot);
        return part;
    }
}
