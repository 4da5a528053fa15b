package dev.solbevan.atlasvfx.telegraph;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The ground footprint being telegraphed: a disc, a ring, a wedge or a line. All four answer
 * {@link #contains} with exact footprint geometry.
 *
 * <p>{@link #contains} checks height as {@code [origin - 0.5, origin + height]}; beyond that it
 * is purely footprint.
 *
 * <p>All world points live on the {@code origin} Y ground plane.
 */
public sealed interface TelegraphArea permits
		TelegraphArea.Circle, TelegraphArea.Ring, TelegraphArea.Cone, TelegraphArea.Line {

	class_243 origin();

	/** Footprint containment at a flat distance — height handled by {@link #contains}. */
	boolean containsFootprint(double x, double z);

	/** The same shape re-aimed: an anchored telegraph follows its caster but keeps its geometry. */
	TelegraphArea at(class_243 origin, float yaw);

	/**
	 * Surface parameterisation for the translucent fill, {@code u}/{@code v} in [0,1]: circle is
	 * radial × angular, ring runs from inner to outer radius × angular, cone is depth × spread,
	 * line is along × across. Written into {@code out[x, y, z]}.
	 */
	void point(float u, float v, double[] out);

	/** The furthest the shape reaches horizontally from its origin. */
	double extent();

	/** Exact containment: footprint plus a {@code [feet - 0.5, feet + height]} height band. */
	default boolean contains(class_243 point, double height) {
		double feet = this.origin().field_1351;
		// The band starts half a block below the ground plane; both bounds are inclusive.
		return point.field_1351 >= feet - 0.5 && point.field_1351 <= feet + height
				&& this.containsFootprint(point.field_1352, point.field_1350);
	}

	/** A world-space box around the shape. */
	default class_238 bounds(double height) {
		class_243 o = this.origin();
		double e = this.extent();
		// Square box of half-side extent, so it bounds every shape whatever its yaw.
		return new class_238(o.field_1352 - e, o.field_1351 - 0.5, o.field_1350 - e,
				o.field_1352 + e, o.field_1351 + height, o.field_1350 + e);
	}

	/** The horizontal direction {@code yaw} faces (MC: 0 = +Z, turning toward -X). */
	static class_243 forward(float yaw) {
		double radians = Math.toRadians(yaw);
		// Example: yaw 90 gives (-1, 0, 0), i.e. facing -X.
		return new class_243(-Math.sin(radians), 0D, Math.cos(radians));
	}

	/** Telegraph a disc to walk out of. */
	record Circle(class_243 origin, float radius) implements TelegraphArea {

		public Circle {
			// Negative radii collapse to an empty disc at the origin.
			radius = Math.max(0F, radius);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			double dx = x - this.origin.field_1352;
			double dz = z - this.origin.field_1350;
			return dx * dx + dz * dz <= (double) this.radius * this.radius;
		}

		@Override
		public TelegraphArea at(class_243 origin, float yaw) {
			return new Circle(origin, this.radius);
		}

		@Override
		public void point(float u, float v, double[] out) {
			double angle = 2D * Math.PI * class_3532.method_15363(v, 0F, 1F);
			double distance = this.radius * class_3532.method_15363(u, 0F, 1F);
			out[0] = this.origin.field_1352 + Math.cos(angle) * distance;
			out[1] = this.origin.field_1351;
			out[2] = this.origin.field_1350 + Math.sin(angle) * distance;
		}

		@Override
		public double extent() {
			return this.radius;
		}
	}

	/** Telegraph a bounded donut between an inner and an outer radius. */
	record Ring(class_243 origin, float inner, float outer) implements TelegraphArea {

		public Ring {
			inner = Math.max(0F, inner);
			// Outer is raised to inner when smaller, so the ring can be zero width but never
			// inverted.
			outer = Math.max(inner, outer);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			double dx = x - this.origin.field_1352;
			double dz = z - this.origin.field_1350;
			double d2 = dx * dx + dz * dz;
			return d2 >= (double) this.inner * this.inner && d2 <= (double) this.outer * this.outer;
		}

		@Override
		public TelegraphArea at(class_243 origin, float yaw) {
			return new Ring(origin, this.inner, this.outer);
		}

		@Override
		public void point(float u, float v, double[] out) {
			double angle = 2D * Math.PI * class_3532.method_15363(v, 0F, 1F);
			// u blends linearly from inner to outer radius, e.g. u 0.5 with radii 2 and 6 gives 4.
			double distance = class_3532.method_16439(class_3532.method_15363(u, 0F, 1F),
					this.inner, this.outer);
			out[0] = this.origin.field_1352 + Math.cos(angle) * distance;
			out[1] = this.origin.field_1351;
			out[2] = this.origin.field_1350 + Math.sin(angle) * distance;
		}

		@Override
		public double extent() {
			return this.outer;
		}
	}

	/**
	 * Telegraph a wedge to step <em>sideways</em> from. {@code halfAngle} is clamped to
	 * [0, 180] degrees; at 180 degrees the wedge covers the whole disc.
	 */
	record Cone(class_243 origin, float yaw, float range, float halfAngle)
			implements TelegraphArea {

		public Cone {
			range = Math.max(0F, range);
			// Clamped so the angle test and the outline's 180-degree branch stay in range.
			halfAngle = class_3532.method_15363(halfAngle, 0F, 180F);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			double dx = x - this.origin.field_1352;
			double dz = z - this.origin.field_1350;
			double d2 = dx * dx + dz * dz;
			if (d2 > (double) this.range * this.range) {
				return false;
			}
			// The origin itself has no direction, so it counts as inside rather than dividing by
			// zero.
			if (d2 < 1.0E-12 || this.halfAngle >= 180F) {
				return true;
			}
			class_243 facing = forward(this.yaw);
			double dot = dx * facing.field_1352 + dz * facing.field_1350;
			// Compares the cosine of the angle to the facing against the cosine of the half-angle;
			// the small epsilon keeps points exactly on an edge inside.
			return dot / Math.sqrt(d2) >= Math.cos(Math.toRadians(this.halfAngle)) - 1.0E-9;
		}

		@Override
		public TelegraphArea at(class_243 origin, float yaw) {
			return new Cone(origin, yaw, this.range, this.halfAngle);
		}

		@Override
		public void point(float u, float v, double[] out) {
			double offset = Math.toRadians(class_3532.method_16439(
					class_3532.method_15363(v, 0F, 1F), -this.halfAngle, this.halfAngle));
			double heading = Math.toRadians(this.yaw) + offset;
			double depth = this.range * class_3532.method_15363(u, 0F, 1F);
			// Same direction convention as forward(yaw).
			out[0] = this.origin.field_1352 - Math.sin(heading) * depth;
			out[1] = this.origin.field_1351;
			out[2] = this.origin.field_1350 + Math.cos(heading) * depth;
		}

		@Override
		public double extent() {
			return this.range;
		}
	}

	/** Telegraph a straight path, from the origin ({@code u = 0}) to {@code length} ahead. */
	record Line(class_243 origin, float yaw, float length, float halfWidth)
			implements TelegraphArea {

		public Line {
			length = Math.max(0F, length);
			halfWidth = Math.max(0F, halfWidth);
		}

		@Override
		public boolean containsFootprint(double x, double z) {
			class_243 f = forward(this.yaw);
			double dx = x - this.origin.field_1352;
			double dz = z - this.origin.field_1350;
			double along = dx * f.field_1352 + dz * f.field_1350;
			// Signed sideways offset from the centre line.
			double across = dx * f.field_1350 - dz * f.field_1352;
			// Epsilons keep points exactly on the ends and sides inside despite rounding.
			return along >= -1.0E-9 && along <= this.length + 1.0E-9
					&& Math.abs(across) <= this.halfWidth + 1.0E-9;
		}

		@Override
		public TelegraphArea at(class_243 origin, float yaw) {
			return new Line(origin, yaw, this.length, this.halfWidth);
		}

		@Override
		public void point(float u, float v, double[] out) {
			class_243 f = forward(this.yaw);
			double along = this.length * class_3532.method_15363(u, 0F, 1F);
			// v 0 and 1 are the two long sides, v 0.5 the centre line.
			double across = this.halfWidth * (class_3532.method_15363(v, 0F, 1F) * 2D - 1D);
			out[0] = this.origin.field_1352 + f.field_1352 * along + f.field_1350 * across;
			out[1] = this.origin.field_1351;
			out[2] = this.origin.field_1350 + f.field_1350 * along - f.field_1352 * across;
		}

		@Override
		public double extent() {
			// The far corner is the furthest point from the origin; e.g. length 4 and half-width 3
			// give 5.
			return Math.sqrt((double) this.length * this.length
					+ (double) this.halfWidth * this.halfWidth);
		}
	}
}
