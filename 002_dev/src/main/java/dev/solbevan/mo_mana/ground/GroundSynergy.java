package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Ground fields that amplify a manipulation cast over them. Each synergy pairs a
 * manipulation with a ground type and carries a configurable multiplier, a cue and an
 * announcement.
 *
 * <ul>
 *   <li>Destabilize on wet ground → conduction.</li>
 *   <li>Mobilize on frozen ground → shatter.</li>
 *   <li>Mobilize on burning ground → fanned.</li>
 * </ul>
 */
public enum GroundSynergy {
    /**
     * Arguments are: manipulation id path, ground test, manipulation that tints the cue, sound,
     * volume and pitch.
     */
    CONDUCTION("destabilize", GroundEffectType::isWater, "destabilize",
            () -> ModSounds.GROUND_LIGHTNING, 0.7f, 1.6f) {
        @Override public double multiplier() { return MoManaConfig.get().groundEffects.wetDestabilizeMultiplier; }
    },
    SHATTER("mobilize", ground -> ground == GroundEffectType.FROZEN, "extract",
            () -> ModSounds.GROUND_ICE, 0.9f, 0.8f) {
        @Override public double multiplier() { return MoManaConfig.get().groundEffects.frozenSlamMultiplier; }
    },
    FANNED("mobilize", ground -> ground == GroundEffectType.BURNING, "ignite",
            () -> ModSounds.GROUND_FIRE, 1.0f, 0.8f) {
        @Override public double multiplier() { return MoManaConfig.get().groundEffects.burningFanMultiplier; }
    };

    /** Path of the manipulation id this synergy reacts to. */
    private final String manipulationPath;
    private final Predicate<GroundEffectType> ground;
    private final String look;
    private final Supplier<class_3414> sound;
    private final float volume;
    private final float pitch;

    GroundSynergy(String manipulationPath, Predicate<GroundEffectType> ground,
                  String look, Supplier<class_3414> sound,
                  float volume, float pitch) {
        this.manipulationPath = manipulationPath;
        this.ground = ground;
        this.look = look;
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public abstract double multiplier();

    /** Player-facing label for the synergy announcement. */
    public class_2561 displayName() {
        return class_2561.method_43471(
                "synergy.mo_mana." + name().toLowerCase(Locale.ROOT));
    }

    @Nullable
    public static GroundSynergy between(@Nullable GroundEffectType ground, @Nullable ManaManipulation manipulation) {
        if (ground == null || manipulation == null) return null;
        if (!MoManaConfig.get().groundEffects.enabled) return null;
        String path = manipulation.id().method_12832();
        // The first match in declaration order wins. SHATTER and FANNED share a path but test
        // disjoint ground types.
        for (GroundSynergy synergy : values()) {
            // Only the id path is compared, so manipulations from any namespace with the same path
            // also match.
            if (synergy.manipulationPath.equals(path) && synergy.ground.test(ground)) return synergy;
        }
        return null;
    }

    /** The synergy for what {@code manipulation} caught {@code target} standing on, if any. */
    @Nullable
    public static GroundSynergy under(@Nullable class_1297 target, @Nullable ManaManipulation manipulation) {
        return target == null ? null : between(GroundEffects.under(target), manipulation);
    }

    /** Multiplier for what {@code manipulation} caught {@code target} standing on (1 = none). */
    public static double multiplierUnder(@Nullable class_1297 target, @Nullable ManaManipulation manipulation) {
        GroundSynergy synergy = under(target, manipulation);
        // Floored at 1, so a configured multiplier below 1 never weakens a cast.
        return synergy == null ? 1.0 : Math.max(1.0, synergy.multiplier());
    }

    /**
     * Sound and a small burst at the impact point. Not rate-limited; the rate-limited
     * message is {@link #announce}.
     */
    public void cue(class_3218 level, class_243 at) {
        // Tinted by the synergy's look manipulation.
        SpellFx.burst(level, ManaManipulationRegistry.get(MoMana.id(look)),
                at.method_1031(0, 0.4, 0), 0.8, 18);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                sound.get(), class_3419.field_15248, volume, pitch);
    }

    /**
     * Shows the synergy's name on the caster's action bar, rate-limited per player and
     * synergy.
     */
    public void announce(@Nullable class_3222 caster) {
        if (caster == null || !MoManaConfig.get().groundEffects.announceSynergies) return;
        long now = caster.method_37908().method_8510();
        // One timestamp slot per synergy, indexed by ordinal. Zero means never announced.
        long[] lastByKind = LAST_ANNOUNCED.computeIfAbsent(caster.method_5667(), u -> new long[values().length]);
        // At most one message per synergy every 20 ticks. A 0 timestamp always passes, so the
        // first announcement is never blocked.
        if (lastByKind[ordinal()] != 0 && now - lastByKind[ordinal()] < ANNOUNCE_INTERVAL_TICKS) return;
        lastByKind[ordinal()] = now;
        caster.method_7353(displayName().method_27661()
                .method_27692(class_124.field_1075), true);
    }

    /** {@link #cue} and {@link #announce} in one call. */
    public void announce(class_3218 level, class_243 at,
                         @Nullable class_1309 caster) {
        cue(level, at);
        // Only server players get the action-bar message; other casters get just the cue.
        announce(caster instanceof class_3222 player ? player : null);
    }

    private static final Map<UUID, long[]> LAST_ANNOUNCED = new ConcurrentHashMap<>();
    private static final int ANNOUNCE_INTERVAL_TICKS = 20;

    /** Drops a player's announcement history. */
    public static void forget(UUID player) {
        // Without this, entries stay in the map for every player ever announced to.
        LAST_ANNOUNCED.remove(player);
    }
}
