package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * The casting state shown on a mage.
 *
 * @param stage     the cast stage; {@link CastStage#IDLE} means no active cast
 * @param holding   whether a rune is being held
 * @param rune      the rune being cast; null when there is none
 * @param tier      the manipulation's tier
 * @param seed      per-cast variation seed
 * @param charging  whether a staff spell is charging
 */
public record CastingPose(CastStage stage, boolean holding, @Nullable class_2960 rune,
                          ManipulationTier tier, long seed, boolean charging) {

    /**
     * The shared empty pose, using the shorter constructor so charging is false.
     */
    public static final CastingPose NONE = new CastingPose(CastStage.IDLE, false, null, ManipulationTier.I, 0L);

    /** A pose that is not charging. */
    public CastingPose(CastStage stage, boolean holding, @Nullable class_2960 rune,
                       ManipulationTier tier, long seed) {
        this(stage, holding, rune, tier, seed, false);
    }

    /** True while a cast is active or a rune is held. */
    public boolean visible() {
        // Charging does not count here; use active() when a charging staff spell should count too.
        return stage.isActive() || holding;
    }

    /** True when anything is shown: a visible pose or a charging staff spell. */
    public boolean active() {
        return visible() || charging;
    }

    /** A copy with the charging flag set to {@code on}. */
    public CastingPose withCharging(boolean on) {
        return new CastingPose(stage, holding, rune, tier, seed, on);
    }

    /** A rune is held while no cast is active. */
    public boolean underfoot() {
        // Held with no active cast; excludes visible() while a cast is running.
        return !stage.isActive() && holding;
    }

    @Nullable
    public class_2960 rune() {
        return rune;
    }
}
