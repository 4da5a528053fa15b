package com.midadex.guardians.boss.champion.combat.geometry;

import net.minecraft.class_243;

/**
 * Where one swing was placed: the volume's origin in the world, the facing (yaw and pitch in
 * degrees), an extra roll about the facing, whether the swing runs mirrored (a backhand) and the
 * scale of the swinging body.
 */
public record AttackFrame(class_243 origin, float yaw, float pitch, float rollOffset, boolean mirrored, float scale) {
}
