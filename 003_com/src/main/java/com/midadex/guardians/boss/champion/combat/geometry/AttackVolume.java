package com.midadex.guardians.boss.champion.combat.geometry;

/**
 * The shape a swing hits: a flat fan of {@code reach} blocks opening {@code halfAngle} degrees to
 * each side of the champion's facing, {@code thickness} blocks deep across the fan's plane. The
 * fan starts at {@code height} times the champion's height above its feet and is tilted
 * {@code roll} degrees about the facing: 0 is a sideways slice, 90 an overhead chop.
 */
public record AttackVolume(float reach, float halfAngle, float thickness, float height, float roll) {

    /** A sideways slice at chest height. */
    public static AttackVolume slice(float reach, float halfAngle, float thickness) {
        return new AttackVolume(reach, halfAngle, thickness, 0.55f, 0.0f);
    }

    /** An overhead chop, swept top to bottom in front of the champion. */
    public static AttackVolume chop(float reach, float halfAngle, float thickness) {
        return new AttackVolume(reach, halfAngle, thickness, 0.6f, 90.0f);
    }
}
