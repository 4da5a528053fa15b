/*
 * Static factories, each taking the renderer-factory context and returning one entity's renderer.
 * Most wrap GuardianRenderer with a geo model and a texture path under the trial_guardians
 * namespace, an animator supplier and a shadow radius. The champion instead gets its own
 * ChampionRenderer, which adds a weapon layer, and the knife a plain class_953.
 */
package com.midadex.guardians.client.render;

import com.midadex.guardians.boss.champion.ChampionKnifeEntity;
import com.midadex.guardians.boss.hydra.HydraEntity;
import com.midadex.guardians.boss.minotaur.MinotaurEntity;
import com.midadex.guardians.boss.phoenix.PhoenixBirdEntity;
import com.midadex.guardians.boss.phoenix.PhoenixEntity;
import com.midadex.guardians.client.animation.GuardianAnimator;
import com.midadex.guardians.client.animation.HydraAnimator;
import com.midadex.guardians.client.animation.PhoenixAnimator;
import com.midadex.guardians.client.animation.PhoenixBirdAnimator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;
import net.minecraft.class_953;

/**
 * Renderer factories for the guardian entities.
 */
@Environment(EnvType.CLIENT)
public final class GuardianRenderers {
    /**
     * Private so the class is not instantiated; it holds only static factories.
     */
    private GuardianRenderers() {
    }

    public static GuardianRenderer<MinotaurEntity> minotaur(class_5617.class_5618 ctx) {
        // The minotaur uses the generic GuardianAnimator, given its animation file path, so a
        // lambda builds it. The other entities pass an animator constructor reference.
        return new GuardianRenderer<>(ctx, "geo/minotaur.geo.json", "textures/entity/minotaur.png",
                () -> new GuardianAnimator<>("animations/minotaur.animation.json"), 1.2f);
    }

    public static GuardianRenderer<PhoenixEntity> phoenix(class_5617.class_5618 ctx) {
        return new GuardianRenderer<>(ctx, "geo/phoenix.geo.json", "textures/entity/phoenix.png",
                PhoenixAnimator::new, 0.9f);
    }

    public static GuardianRenderer<PhoenixBirdEntity> phoenixBird(class_5617.class_5618 ctx) {
        return new GuardianRenderer<>(ctx, "geo/phoenix_bird.geo.json", "textures/entity/phoenix_bird.png",
                PhoenixBirdAnimator::new, 0.3f);
    }

    /**
     * GuardianRenderer adds no item layer, so the champion needs its own renderer to show the held
     * weapon.
     */
    public static ChampionRenderer champion(class_5617.class_5618 ctx) {
        return new ChampionRenderer(ctx);
    }

    public static class_953<ChampionKnifeEntity> championKnife(class_5617.class_5618 ctx) {
        return new class_953<>(ctx);
    }

    public static GuardianRenderer<HydraEntity> hydra(class_5617.class_5618 ctx) {
        // The texture file is hydra_tx.png, not named after the model as the other textures are.
        return new GuardianRenderer<>(ctx, "geo/hydra.geo.json", "textures/entity/hydra_tx.png",
                HydraAnimator::new, 1.1f);
    }
}
