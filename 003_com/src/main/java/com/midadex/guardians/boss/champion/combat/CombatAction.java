package com.midadex.guardians.boss.champion.combat;

import com.midadex.guardians.boss.champion.combat.geometry.AttackVolume;

import org.jetbrains.annotations.Nullable;

/**
 * One action a style can put in the champion's single action slot: its animation, its phase
 * lengths in ticks, the cooldown charged when it starts, and what the strike does. A swing carries
 * the {@link AttackVolume} it hits with; an ability has none and is resolved by its style when the
 * strike tick comes.
 *
 * @param lunge      speed in blocks per tick the body is driven toward the target during the
 *                   active phase; 0 for none
 * @param tracking   how the champion turns during the windup (the active and recovery phases are
 *                   always locked)
 * @param mirrored   a backhand: the swing runs the other way across the volume
 */
public record CombatAction(String id, String animation, int windupTicks, int activeTicks, int recoveryTicks,
                           int cooldownTicks, @Nullable AttackVolume volume, float damageScale, double knockback,
                           double lunge, TrackingMode tracking, boolean mirrored, @Nullable SlashVisual slash) {

    /** A weapon swing that hits what its volume holds. */
    public static CombatAction swing(String id, String animation, int windup, int active, int recovery, int cooldown,
                                     AttackVolume volume, float damageScale, double knockback, double lunge,
                                     boolean mirrored, SlashVisual slash) {
        return new CombatAction(id, animation, windup, active, recovery, cooldown, volume, damageScale, knockback,
                lunge, TrackingMode.SLOW, mirrored, slash);
    }

    /** An ability: no volume; the style resolves it on the strike tick. */
    public static CombatAction ability(String id, String animation, int windup, int recovery, int cooldown,
                                       TrackingMode tracking) {
        return new CombatAction(id, animation, windup, 1, recovery, cooldown, null, 0.0f, 0.0, 0.0, tracking,
                false, null);
    }

    public int totalTicks() {
        return windupTicks + activeTicks + recoveryTicks;
    }
}
