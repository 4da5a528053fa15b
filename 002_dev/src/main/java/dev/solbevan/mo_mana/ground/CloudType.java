package dev.solbevan.mo_mana.ground;

/** A cloud hanging over a ground field, and the ground it leaves under itself. */
public enum CloudType {
    /** Rain: puts out fires and soaks, leaves wet ground. */
    DOWNPOUR(0x59636F, 0.85F, GroundEffectType.WET),
    /** Snow and hail: freezes and slows, leaves frozen ground. */
    BLIZZARD(0xDCE8F2, 0.75F, GroundEffectType.FROZEN);

    private final int color;
    private final float alpha;
    private final GroundEffectType ground;

    CloudType(int color, float alpha, GroundEffectType ground) {
        this.color = color;
        this.alpha = alpha;
        this.ground = ground;
    }

    /** RGB tint of the cloud's puffs. */
    public int color() {
        return color;
    }

    /** Full opacity of the cloud's puffs. */
    public float alpha() {
        return alpha;
    }

    /** The ground the cloud lays under itself. */
    public GroundEffectType ground() {
        return ground;
    }
}
