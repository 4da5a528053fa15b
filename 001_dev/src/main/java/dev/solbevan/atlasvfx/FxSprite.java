package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * A named source of sprite frames on one atlas — what a style's {@code core}, {@code wisp},
 * {@code debris} and friends hang on. Build one of four ways:
 *
 * <ul>
 *   <li>{@link #particle(String)} — a single frame on the particle atlas.</li>
 *   <li>{@link #particleSet(String...)} — a listed set of frames on the particle atlas.</li>
 *   <li>{@link #particleRun(String, int)} — vanilla's numbered successions
 *       ({@code name_0}, {@code name_1}, …) on the particle atlas.</li>
 *   <li>{@link #blocks(String...)} — block textures from the block atlas, by block-texture name.</li>
 * </ul>
 */
public record FxSprite(AtlasRef atlas, List<class_2960> frames) {

    public FxSprite {
        // The frames are copied into an immutable list, so changes to the caller's list don't
        // reach the sprite; a null element throws here.
        frames = List.copyOf(frames);
        // frame() takes frames modulo the size, so an empty list must be refused here before any
        // lookup.
        if (frames.isEmpty()) throw new IllegalArgumentException("a sprite needs at least one frame");
    }

    /** A single frame from the particle atlas — e.g. {@code particle("bubble")}. */
    public static FxSprite particle(String name) {
        return new FxSprite(AtlasRef.PARTICLE, List.of(class_2960.method_60656(name)));
    }

    /**
     * Vanilla's numbered run {@code name_0 … name_{count-1}} on the particle atlas.
     */
    public static FxSprite particleRun(String name, int count) {
        // A count of zero or less leaves the list empty, which the constructor rejects.
        List<class_2960> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) ids.add(class_2960.method_60656(name + "_" + i));
        return new FxSprite(AtlasRef.PARTICLE, ids);
    }

    /**
     * Frames listed by name on the particle atlas
     * ({@code particleSet("sparksmall", "sparksharp")}).
     */
    public static FxSprite particleSet(String... names) {
        List<class_2960> ids = new ArrayList<>(names.length);
        for (String name : names) ids.add(class_2960.method_60656(name));
        return new FxSprite(AtlasRef.PARTICLE, ids);
    }

    /** Block textures on the block atlas, by block-texture name — {@code blocks("stone")}. */
    public static FxSprite blocks(String... names) {
        List<class_2960> ids = new ArrayList<>(names.length);
        // Block-texture names are prefixed with block/ to match the block atlas's paths.
        for (String name : names) ids.add(class_2960.method_60656("block/" + name));
        return new FxSprite(AtlasRef.BLOCK, ids);
    }

    /** Number of frames. */
    public int frameCount() {
        return frames.size();
    }

    /**
     * The frame to draw, or null while the atlas isn't loaded. {@code life} is 0→1 over the
     * particle's lifetime; {@code pick} is the stable per-particle random used when
     * {@code flips} is off.
     */
    @Nullable
    public class_1058 frame(float life, int pick, boolean flips) {
        class_1059 loaded = atlas.loaded();
        if (loaded == null) return null;
        // floorMod keeps a negative pick in range, so a pick of −1 with three frames picks index
        // 2.
        int index = flips ? frameIndex(life, frames.size()) : Math.floorMod(pick, frames.size());
        return loaded.method_4608(frames.get(index));
    }

    /**
     * The frame index for a point in the lifetime. Clamped just under 1 so
     * {@code life == 1} still maps to the last frame.
     */
    public static int frameIndex(float life, int count) {
        // Lifetimes outside 0–1 are clamped; with 4 frames, life 1 gives 3.9996, which truncates
        // to index 3.
        float clamped = Math.max(0f, Math.min(0.9999f, life));
        return (int) (clamped * count);
    }
}
