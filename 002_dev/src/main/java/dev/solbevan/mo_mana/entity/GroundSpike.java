package dev.solbevan.mo_mana.entity;

/**
 * Shared rise motion of a ground spike.
 */
public final class GroundSpike {
	/** How far below base height a spike starts. */
	public static final int HEIGHT = 2;
	/** Ticks a spike takes to finish rising. */
	public static final float RISE_TICKS = 5.0F;
	public static final double VICTIM_LIFT = 0.45;

	private GroundSpike() {
	}

	/** Displacement below base height (0 standing, -{@link #HEIGHT} hidden) at the given life. */
	public static float depthAt(float life) {
		// Eased rise — fast off the ground, settling at base height.
		float progress = Math.max(0.0F, Math.min(1.0F, life / RISE_TICKS));
		float remaining = 1.0F - progress;

		// Cubic ease-out. At life 2.5, progress is 0.5 and depth is -2 × 0.125 = -0.25.
		return -HEIGHT * remaining * remaining * remaining;
	}
}
