package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.SurfaceGrid;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.function.LongSupplier;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A countdown of where harm will land. Before the trigger tick the area shows a faint fill that
 * is covered progressively, a pulsing edge and a hot leading front; at the trigger it flashes hot
 * and fades out over {@code timing.fadeTicks()}.
 *
 * <p>Anchored telegraphs follow their anchor until {@code lockTick} (or the trigger, whichever
 * comes first); after that, or while the anchor has no position, the shape stays where it is.
 */
public final class Telegraph implements FxShape {

	/**
	 * Lifts keep the overlay just above the ground plane so it does not z-fight with the surface;
	 * edges sit above the fill so the outline draws over it.
	 */
	private static final double FILL_LIFT = 0.02;
	private static final double EDGE_LIFT = 0.03;
	/** Width of the soft leading edge, in surface parameter units. */
	private static final float FRONT_SOFTNESS = 0.05F;
	/**
	 * Sentinel from worldTime when no world is loaded; every clock read checks it before doing any
	 * arithmetic.
	 */
	private static final long NO_CLOCK = Long.MIN_VALUE;
	private static final Vector3f UP = new Vector3f(0, 1, 0);

	/**
	 * The area as built, kept unchanged so each follow re-aims the original geometry rather than a
	 * moved copy.
	 */
	private final TelegraphArea template;
	private final TelegraphTiming timing;
	private final TelegraphStyle style;
	/** {@code null} for a telegraph anchored to the ground. */
	private final @Nullable TelegraphAnchor anchor;
	private final long lockTick;
	private final LongSupplier clock;
	private final SurfaceGrid grid = new SurfaceGrid();
	private final double[] point = new double[3];
	/**
	 * Replaced on each follow while unlocked; frozen once locked becomes true.
	 */
	private TelegraphArea area;
	private boolean locked;
	/**
	 * Long.MIN_VALUE means not yet released; set once, on the first tick that sees the life
	 * released.
	 */
	private long releasedAt = Long.MIN_VALUE;

	private Telegraph(TelegraphArea area, TelegraphTiming timing, TelegraphStyle style,
			@Nullable TelegraphAnchor anchor, long lockTick, LongSupplier clock) {
		this.template = area;
		this.area = area;
		this.timing = timing;
		this.style = style;
		this.anchor = anchor;
		this.lockTick = lockTick;
		this.clock = clock;
		// Without an anchor there is nothing to follow, so the shape is locked from the start.
		this.locked = anchor == null;
	}

	/**
	 * A ground telegraph. {@code timing.startTick()} must be in the client world clock.
	 */
	public static Telegraph fixed(TelegraphArea area, TelegraphTiming timing, TelegraphStyle style) {
		return new Telegraph(area, timing, style, null, Long.MAX_VALUE, Telegraph::worldTime);
	}

	/**
	 * An anchored telegraph that follows its anchor until {@code lockTick}, then freezes.
	 * {@code lockTick} lives in the same client clock as {@code timing.startTick()}.
	 */
	public static Telegraph following(TelegraphArea area, TelegraphTiming timing,
			TelegraphStyle style, TelegraphAnchor anchor, long lockTick) {
		return new Telegraph(area, timing, style, anchor, lockTick, Telegraph::worldTime);
	}

	/** As {@link #fixed}/{@link #following}, with a supplied clock. */
	public static Telegraph withClock(TelegraphArea area, TelegraphTiming timing,
			TelegraphStyle style, @Nullable TelegraphAnchor anchor, long lockTick, LongSupplier clock) {
		return new Telegraph(area, timing, style, anchor, lockTick, clock);
	}

	public TelegraphArea area() {
		return area;
	}

	public boolean locked() {
		return locked;
	}

	/** The tick the damage lands — possibly pulled earlier when the effect is released. */
	public long trigger() {
		// An unreleased telegraph lands on schedule; a release can only pull the trigger earlier,
		// never later.
		if (releasedAt == Long.MIN_VALUE) {
			return timing.triggerTick();
		}
		return Math.min(timing.triggerTick(), releasedAt);
	}

	@Override
	public void tick(FxWorld world, FxLife life, float density) {
		// A supplied clock may return NO_CLOCK too, which skips the tick entirely, leaving lock
		// and release state untouched.
		long now = this.clock.getAsLong();
		if (now == NO_CLOCK) {
			return;
		}
		if (life.released() && this.releasedAt == Long.MIN_VALUE) {
			this.releasedAt = now;
		}
		// Follow runs before the lock check, so the lock tick itself still takes one last
		// position.
		if (!this.locked) {
			follow(1F);
			// Locking at the earlier of lockTick and trigger means a fixed lockTick of
			// Long.MAX_VALUE still locks when damage lands.
			if (now >= Math.min(this.lockTick, trigger())) {
				this.locked = true;
			}
		}
	}

	@Override
	public boolean done(FxLife life) {
		long now = this.clock.getAsLong();
		// With no clock the effect reports done, so unloading the world ends every telegraph.
		return now == NO_CLOCK || now >= trigger() + this.timing.fadeTicks();
	}

	@Override
	public void draw(FxPainter painter, @Nullable class_638 world, FxLife life, float tickDelta) {
		long tick = this.clock.getAsLong();
		// Everything is drawn in the glow pass only; other passes draw nothing.
		if (tick == NO_CLOCK || !painter.drawing(FxPass.GLOW)) {
			return;
		}
		if (!this.locked) {
			// Interpolated follow keeps the moving shape smooth between ticks; it does not lock,
			// only tick does.
			follow(tickDelta);
		}
		// Fractional time so pulse and progress animate between ticks, e.g. tick 100 at delta 0.5
		// gives 100.5.
		double now = tick + tickDelta;
		long trigger = trigger();
		boolean charging = now < trigger;
		float progress = charging ? this.timing.progress(now) : 1F;
		float afterTrigger = this.timing.afterTrigger(now, trigger);
		// Charge pulse: a sine that quickens with urgency. Full strength once landed.
		float pulse = charging
				? 0.75F + 0.25F * (float) Math.sin((now - this.timing.startTick())
						* (0.25F + 0.9F * this.style.urgency().at(progress)))
				: 1F;
		// Squared so the flash falls off fast: halfway through the fade it is at 0.25.
		float flash = (1F - afterTrigger) * (1F - afterTrigger);

		fill(painter, progress, charging, pulse, flash);
		// While charging the edge pulses; after the trigger it fades linearly with the fill.
		float edgeAlpha = this.style.edgeAlpha() * (charging ? pulse : 1F - afterTrigger);
		int edgeColour = charging ? this.style.edge() : this.style.hot();
		// After the trigger the edge widens up to double width as it fades.
		float edgeWidth = this.style.edgeWidth() * (charging ? 1F : 1F + afterTrigger);
		outline(painter, edgeColour, edgeAlpha, edgeWidth);
		// PULSE fills uniformly, so there is no leading line to show.
		if (charging && this.style.mode() != TelegraphStyle.FillMode.PULSE) {
			front(painter, progress, this.style.edgeAlpha() * pulse);
		}
	}

	/** Tracking only: a gone anchor freezes the telegraph in place rather than deleting it. */
	private void follow(float tickDelta) {
		@Nullable
		class_243 at = this.anchor.position(tickDelta);
		if (at != null) {
			this.area = this.template.at(at, this.anchor.yaw(tickDelta));
		}
	}

	// --- fill -------------------------------------------------------------------------------

	private void fill(FxPainter painter, float progress, boolean charging, float pulse, float flash) {
		// Grid is [rows, columns]; the loops below visit rows+1 by columns+1 vertices.
		int[] shape = grid(this.area);
		this.grid.reset(shape[0], shape[1]);
		int colour = charging ? this.style.fill() : this.style.hot();
		for (int r = 0; r <= shape[0]; r++) {
			float u = r / (float) shape[0];
			for (int c = 0; c <= shape[1]; c++) {
				float v = c / (float) shape[1];
				float alpha;
				if (charging) {
					float covered = this.style.fillAlpha() * covered(u, v, progress);
					alpha = (this.style.baseAlpha() + covered) * pulse;
				} else {
					// Post-trigger fill ignores coverage: the whole area flashes at fill alpha
					// plus 0.30, scaled by flash.
					alpha = (this.style.fillAlpha() + 0.30F) * flash;
				}
				this.area.point(u, v, this.point);
				this.grid.set(r, c, this.point[0], this.point[1] + FILL_LIFT, this.point[2], colour, alpha);
			}
		}
		painter.surface(this.grid, FxBlend.GLOW, null, UvWindow.FULL, 0, 0xF000F0, UP, 0F);
	}

	/** 1 = covered, with a soft leading edge for SWEEP/GROW; PULSE is uniform. */
	float covered(float u, float v, float progress) {
		return switch (this.style.mode()) {
			// GROW advances along u (outward or along a line), SWEEP along v (around or across).
			case GROW -> front(u, progress);
			case SWEEP -> front(v, progress);
			case PULSE -> progress;
		};
	}

	private static float front(float position, float progress) {
		// Inside the front the value is fully covered; e.g. with progress 0.4 and softness 0.05,
		// position 0.425 gives 0.5 and 0.45 or beyond gives 0.
		if (position <= progress) {
			return 1F;
		}
		// Linear falloff over FRONT_SOFTNESS ahead of the front.
		return Math.max(0F, 1F - (position - progress) / FRONT_SOFTNESS);
	}

	// --- per-shape surfaces -------------------------------------------------------------------

	private static int[] grid(TelegraphArea area) {
		return switch (area) {
			case TelegraphArea.Circle c -> new int[] {6, 48};
			case TelegraphArea.Ring r -> new int[] {3, 48};
			// One column per 6 degrees of half-angle, at least 2; e.g. a 45-degree half-angle
			// gives ceil(7.5) = 8.
			case TelegraphArea.Cone c -> new int[] {6, Math.max(2, (int) Math.ceil(c.halfAngle() / 6F))};
			case TelegraphArea.Line l -> new int[] {10, 2};
		};
	}

	private void outline(FxPainter painter, int colour, float alpha, float width) {
		switch (this.area) {
			case TelegraphArea.Circle c -> painter.ring(lifted(c.origin()), FxShapes.FLAT,
					c.radius(), width, colour, alpha);
			case TelegraphArea.Ring r -> {
				painter.ring(lifted(r.origin()), FxShapes.FLAT, r.inner(), width, colour, alpha);
				painter.ring(lifted(r.origin()), FxShapes.FLAT, r.outer(), width, colour, alpha);
			}
			case TelegraphArea.Cone c -> {
				// Halfangle is clamped to at most 180, so this branch covers exactly the full-disc
				// case.
				if (c.halfAngle() >= 180F) {
					// A full cone covers the whole disc: the outline is just the range ring.
					painter.ring(lifted(c.origin()), FxShapes.FLAT, c.range(), width, colour, alpha);
					return;
				}
				painter.arc(lifted(c.origin()), FxShapes.FLAT, c.range(), width,
						coneStart(c), (float) Math.toRadians(c.halfAngle() * 2F), colour, alpha);
				// Radial edges use u = 0.999 so they end just short of the arc rather than
				// overlapping it.
				painter.band(lifted(c.origin()), at(0.999F, 0F), UP, width, colour, alpha);
				painter.band(lifted(c.origin()), at(0.999F, 1F), UP, width, colour, alpha);
			}
			case TelegraphArea.Line l -> {
				class_243 a = at(0F, 0F);
				class_243 b = at(1F, 0F);
				class_243 d = at(1F, 1F);
				class_243 e = at(0F, 1F);
				painter.band(a, b, UP, width, colour, alpha);
				painter.band(b, d, UP, width, colour, alpha);
				painter.band(d, e, UP, width, colour, alpha);
				painter.band(e, a, UP, width, colour, alpha);
			}
		}
	}

	/** The leading/scan front: a hot line showing exactly where the gradient is "now". */
	private void front(FxPainter painter, float progress, float alpha) {
		// Skips a near-zero front so no degenerate line is drawn at the very start.
		if (progress <= 0.001F) {
			return;
		}
		int colour = this.style.hot();
		float width = this.style.edgeWidth() * 1.4F;
		boolean grow = this.style.mode() == TelegraphStyle.FillMode.GROW;
		switch (this.area) {
			case TelegraphArea.Circle c -> {
				if (grow) {
					painter.ring(lifted(c.origin()), FxShapes.FLAT,
							c.radius() * progress, width, colour, alpha);
				} else {
					// Circle and cone sweeps draw a radius from the origin to the rim at angle
					// progress.
					painter.band(lifted(c.origin()), at(1F, progress), UP, width, colour, alpha);
				}
			}
			case TelegraphArea.Ring r -> {
				if (grow) {
					painter.ring(lifted(r.origin()), FxShapes.FLAT,
							r.inner() + (r.outer() - r.inner()) * progress, width, colour, alpha);
				} else {
					// For a ring the band runs from the inner to the outer radius at the swept
					// angle.
					painter.band(at(0F, progress), at(1F, progress), UP, width, colour, alpha);
				}
			}
			case TelegraphArea.Cone c -> {
				if (grow) {
					painter.arc(lifted(c.origin()), FxShapes.FLAT,
							c.range() * progress, width, coneStart(c),
							(float) Math.toRadians(c.halfAngle() * 2F), colour, alpha);
				} else {
					painter.band(lifted(c.origin()), at(1F, progress), UP, width, colour, alpha);
				}
			}
			case TelegraphArea.Line l -> {
				if (grow) {
					painter.band(at(progress, 0F), at(progress, 1F), UP, width, colour, alpha);
				} else {
					painter.band(at(0F, progress), at(1F, progress), UP, width, colour, alpha);
				}
			}
		}
	}

	private static float coneStart(TelegraphArea.Cone cone) {
		// Angle of the cone's first edge, shifted a quarter turn from MC yaw to the arc's angle.
		return (float) (Math.toRadians(cone.yaw() - cone.halfAngle()) + Math.PI / 2D);
	}

	/** A point inside the shape, world space at the overlay plane. */
	private class_243 at(float u, float v) {
		// Writes into the shared point buffer, so the result must be copied before the next call,
		// as it is here.
		this.area.point(u, v, this.point);
		return new class_243(this.point[0], this.point[1] + EDGE_LIFT, this.point[2]);
	}

	private static class_243 lifted(class_243 origin) {
		return origin.method_1031(0D, EDGE_LIFT, 0D);
	}

	/** The client world clock, or {@code NO_CLOCK} when no world is loaded. */
	private static long worldTime() {
		@Nullable
		class_638 world = class_310.method_1551().field_1687;
		// Returns the world time of the loaded client world.
		return world == null ? NO_CLOCK : world.method_8510();
	}
}
