package dev.solbevan.atlasvfx.telegraph;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * Where an anchored telegraph lives. Only consulted up to the telegraph's lock tick — after that
 * the shape freezes.
 */
public interface TelegraphAnchor {

	/** The current position, or {@code null} when there is nothing to follow. */
	@Nullable
	class_243 position(float tickDelta);

	/**
	 * Read only when position is non-null, and only while the telegraph is unlocked.
	 */
	float yaw(float tickDelta);

	/** Follows {@code entity}'s feet until it is removed. */
	static TelegraphAnchor feet(class_1297 entity) {
		return new TelegraphAnchor() {
			@Override
			public @Nullable class_243 position(float tickDelta) {
				// A removed entity yields null, which freezes the telegraph where it last was.
				return entity.method_31481() ? null : entity.method_30950(tickDelta);
			}

			@Override
			public float yaw(float tickDelta) {
				return entity.method_5705(tickDelta);
			}
		};
	}
}
