/*
 * Holds one fixed visual style per manipulation family and hands them out either by a family
 * string or by a ManaManipulation. Each CastFxStyle is built from two colours, a list of core
 * layers, a list of mote recipes, a list of burst recipes, a sprite with its colour, and a boolean
 * flag. Small private builders fill in most MoteRecipe arguments, so each style entry only gives a
 * sprite, a tint and a few numbers. Lookups read the immutable BY_FAMILY map and fall back to
 * PROJECT, and maybeCatastrophic keeps a cache of reddened copies keyed by style instance. Static
 * fields initialise top to bottom, so sprites must stay above the styles and the styles above
 * BY_FAMILY, or Map.of would meet a null and fail during class initialisation.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link CastFxStyle}s for the seven manipulations, keyed by the path of {@link ManaManipulation#id()}.
 * A missing or unknown family falls back to the PROJECT style.
 */
public final class CastFxStyles {
	/**
	 * Plain 0xRRGGBB with no alpha byte, the same form every tint here uses; as a tint it leaves a
	 * sprite's own colours unchanged.
	 */
	private static final int WHITE = 0xFFFFFF;

	// -- Reusable layers ----------------------------------------------------------------------------

	private static final FxSprite FLAME     = FxSprite.particle("flame");
	private static final FxSprite LAVA      = FxSprite.particle("lava");
	/**
	 * particleRun takes a base name plus a count, particle a single name, and particleSet an
	 * explicit array of names.
	 */
	private static final FxSprite BIG_SMOKE = FxSprite.particleRun("big_smoke", 12);
	private static final FxSprite EXPLOSION = FxSprite.particleRun("explosion", 16);
	private static final FxSprite BUBBLE    = FxSprite.particle("bubble");
	private static final FxSprite BUBBLE_POP = FxSprite.particleRun("bubble_pop", 5);
	private static final FxSprite SPLASH    = FxSprite.particleRun("splash", 4);
	private static final FxSprite DRIP      = FxSprite.particleSet(new String[]{"drip_hang", "drip_fall"});
	private static final FxSprite GENERIC   = FxSprite.particleRun("generic", 8);
	private static final FxSprite SPARK     = FxSprite.particleRun("spark", 8);
	private static final FxSprite GLITTER   = FxSprite.particleRun("glitter", 8);
	private static final FxSprite SWEEP     = FxSprite.particleRun("sweep", 8);
	private static final FxSprite SMALL_GUST = FxSprite.particleRun("small_gust", 7);
	private static final FxSprite GUST      = FxSprite.particleRun("gust", 12);
	private static final FxSprite SPELL     = FxSprite.particleRun("spell", 8);
	private static final FxSprite EFFECT    = FxSprite.particleRun("effect", 8);
	private static final FxSprite FLASH     = FxSprite.particle("flash");
	private static final FxSprite GLINT     = FxSprite.particle("glint");
	/**
	 * All 26 names from sga_a to sga_z; PROJECT uses this set for its orbit, gather and burst
	 * layers.
	 */
	private static final FxSprite GLYPHS    = FxSprite.particleSet(new String[]{"sga_a", "sga_b", "sga_c", "sga_d",
			"sga_e", "sga_f", "sga_g", "sga_h", "sga_i", "sga_j", "sga_k", "sga_l", "sga_m",
			"sga_n", "sga_o", "sga_p", "sga_q", "sga_r", "sga_s", "sga_t", "sga_u", "sga_v",
			"sga_w", "sga_x", "sga_y", "sga_z"});

	// Block-atlas sprites.
	private static final FxSprite FIRE_BLOCK   = FxSprite.blocks(new String[]{"fire_0", "fire_1"});
	/**
	 * Block sprites serve as both core layers and motes, for example ICE_BLOCK as EXTRACT's core,
	 * orbiting crumb and burst.
	 */
	private static final FxSprite WATER_BLOCK  = FxSprite.blocks(new String[]{"water_still"});
	private static final FxSprite PORTAL_BLOCK = FxSprite.blocks(new String[]{"nether_portal"});
	private static final FxSprite ICE_BLOCK    = FxSprite.blocks(new String[]{"ice", "packed_ice", "blue_ice"});
	/**
	 * Reached only through crumbs(), which is where CONDENSE gets all of its earth motes.
	 */
	private static final FxSprite EARTH        = FxSprite.blocks(new String[]{"stone", "dirt", "coarse_dirt", "gravel",
			"deepslate", "rooted_dirt", "tuff"});
	private static final FxSprite STONE        = FxSprite.blocks(new String[]{"stone", "cobblestone", "deepslate"});
	/**
	 * Used only by DESTABILIZE, as an orbit layer turned into a crumb with asCrumb().
	 */
	private static final FxSprite OBSIDIAN     = FxSprite.blocks(new String[]{"crying_obsidian", "obsidian"});
	private static final FxSprite AMETHYST     = FxSprite.blocks(new String[]{"amethyst_block"});

	// -- The seven ----------------------------------------------------------------------------------

	private static final CastFxStyle IGNITE = new CastFxStyle(
			0xFF6A2B, 0xFFE2A0,
			List.of(
					core(FIRE_BLOCK, FxBlend.EMISSIVE, WHITE, 0.42F, 0.85F, 0.0F, 0.0F),
					core(FLAME, FxBlend.EMISSIVE, WHITE, 0.26F, 1.0F, 0.06F, 0.0F)
			),
			List.of(
					gather(FLAME, WHITE, 0.07F, 12, 1.2F, 0.55F),
					emit(LAVA, FxBlend.EMISSIVE, WHITE, 0.06F, 22, 0.35F, 0.04F, -0.006F),
					emitFlipping(BIG_SMOKE, FxBlend.LIT, 0x3A2A22, 0.22F, 30, 0.25F, 0.02F, -0.004F)
			),
			List.of(
					burst(FLAME, WHITE, 0.10F, 14, 22, 0.32F),
					burstFlipping(BIG_SMOKE, 0x4A3328, 0.35F, 26, 6, 0.10F).lit(),
					burst(LAVA, WHITE, 0.08F, 20, 6, 0.22F) // emissive by default
			),
			EXPLOSION, 0xFFB070,
			false
	);

	/**
	 * The same blue 0x3F76E4 tints both the water core and the falling drips, so both layers share
	 * one colour.
	 */
	private static final CastFxStyle LIQUEFY = new CastFxStyle(
			0x3FA9F5, 0xC8ECFF,
			List.of(
					core(WATER_BLOCK, FxBlend.EMISSIVE, 0x3F76E4, 0.40F, 0.75F, 0.02F, 0.0F),
					core(BUBBLE, FxBlend.EMISSIVE, WHITE, 0.18F, 0.9F, -0.03F, 0.0F)
			),
			List.of(
					orbit(BUBBLE, FxBlend.EMISSIVE, WHITE, 0.06F, 26, 0.45F, 0.28F),
					fall(DRIP, 0x3F76E4, 0.07F, 24, 0.3F),
					gatherFlipping(SPLASH, 0x9AD8FF, 0.09F, 12, 0.6F, 0.5F)
			),
			List.of(
					burstFlipping(SPLASH, 0x9AD8FF, 0.14F, 14, 18, 0.28F),
					burstFlipping(BUBBLE_POP, WHITE, 0.10F, 12, 10, 0.18F),
					burst(BUBBLE, WHITE, 0.07F, 20, 10, 0.20F)
			),
			SPLASH, 0x9AD8FF,
			false
	);

	/**
	 * Three crumb layers share EARTH and differ only in motion and numbers, for example FALL with
	 * rate 0.30, radius 0.10 and gravity 0.02. The burst crumb passes 24.0 as its rate, which for
	 * a BURST recipe is the count slot, as burst() shows.
	 */
	private static final CastFxStyle CONDENSE = new CastFxStyle(
			0x8B6A45, 0xE8D2A8,
			List.of(
					core(STONE, FxBlend.LIT, WHITE, 0.20F, 1.0F, 0.04F, 0.0F),
					core(GLINT, FxBlend.EMISSIVE, 0xC9A57A, 0.28F, 0.45F, -0.02F, 0.0F)
			),
			List.of(
					// Earth crumbs gathering in, circling and falling.
					crumbs(Motion.GATHER, 0.05F, 16, 0.90F, 0.6F, 0.0F, 0.0F),
					crumbs(Motion.ORBIT, 0.06F, 30, 0.35F, 0.34F, 0.0F, 0.0F),
					crumbs(Motion.FALL, 0.035F, 26, 0.30F, 0.10F, 0.0F, 0.02F),
					emitFlipping(GENERIC, FxBlend.LIT, 0x6B5236, 0.10F, 20, 0.25F, 0.01F, 0.004F)
			),
			List.of(
					crumbs(Motion.BURST, 0.08F, 24, 24.0F, 0.1F, 0.30F, 0.03F),
					burstFlipping(BIG_SMOKE, 0x7A6248, 0.40F, 30, 6, 0.08F).lit() // rubble smoke
			),
			BIG_SMOKE, 0xA88A64,
			false
	);

	/**
	 * This is the only style whose final constructor flag is true. Its spark core also sets a
	 * cycle of 6 ticks, while its portal core uses 0.
	 */
	private static final CastFxStyle DESTABILIZE = new CastFxStyle(
			0xC8A2FF, 0xF4E8FF,
			List.of(
					core(PORTAL_BLOCK, FxBlend.EMISSIVE, WHITE, 0.46F, 0.6F, -0.05F, 0.0F),
					core(SPARK, FxBlend.EMISSIVE, 0xE6D0FF, 0.30F, 0.8F, 0.11F, 6.0F)
			),
			List.of(
					gatherFlipping(GENERIC, 0xB04BE0, 0.12F, 16, 1.4F, 0.65F),
					emitFlipping(SPARK, FxBlend.EMISSIVE, 0xE6D0FF, 0.07F, 7, 0.45F, 0.08F, 0.0F),
					emitFlipping(GENERIC, FxBlend.EMISSIVE, 0xB04BE0, 0.10F, 24, 0.25F, 0.015F, -0.002F),
					orbit(OBSIDIAN, FxBlend.LIT, WHITE, 0.05F, 24, 0.3F, 0.32F).asCrumb()
			),
			List.of(
					burstFlipping(GENERIC, 0xB04BE0, 0.16F, 22, 18, 0.24F),
					burstFlipping(SPARK, 0xE6D0FF, 0.10F, 10, 18, 0.45F),
					burst(GLITTER, 0xD9B8FF, 0.06F, 14, 12, 0.34F)
			),
			FLASH, 0xD9B8FF,
			true
	);

	/**
	 * The burst is written out in full because no builder combines ICE_BLOCK, LIT, a final flag of
	 * true and a jitter of 0.30 with speed 0.28.
	 */
	private static final CastFxStyle EXTRACT = new CastFxStyle(
			0x7FD8FF, 0xE8FAFF,
			List.of(
					core(ICE_BLOCK, FxBlend.LIT, 0xDDF4FF, 0.22F, 0.9F, 0.03F, 0.0F),
					core(GLITTER, FxBlend.EMISSIVE, 0xC8F0FF, 0.34F, 0.85F, -0.04F, 10.0F)
			),
			List.of(
					gatherFlipping(GLITTER, 0xC8F0FF, 0.07F, 14, 1.1F, 0.6F),
					orbit(ICE_BLOCK, FxBlend.LIT, 0xDDF4FF, 0.06F, 28, 0.35F, 0.36F).asCrumb(),
					fall(GENERIC, 0xF4FBFF, 0.05F, 30, 0.35F)
			),
			List.of(
					burstFlipping(GLITTER, 0xC8F0FF, 0.09F, 16, 20, 0.36F),
					new MoteRecipe(ICE_BLOCK, FxBlend.LIT, Motion.BURST, 0xDDF4FF, 0.07F, 22, 14f, 0.10F, 0.28F, 0.03F, 0.30F, false, true)
			),
			GLITTER, 0xC8F0FF,
			false
	);

	/**
	 * The orbit mote is written out in full because orbit() fixes flips to false and speed to
	 * 0.22. This one needs flips true, speed 0.55 and jitter 0.
	 */
	private static final CastFxStyle MOBILIZE = new CastFxStyle(
			0xD8F5E3, WHITE,
			List.of(
					core(SWEEP, FxBlend.EMISSIVE, 0xE8FFF0, 0.50F, 0.65F, 0.22F, 8.0F),
					core(SMALL_GUST, FxBlend.EMISSIVE, WHITE, 0.32F, 0.7F, -0.12F, 7.0F)
			),
			List.of(
					new MoteRecipe(GENERIC, FxBlend.EMISSIVE, Motion.ORBIT, 0xEAFFF2, 0.07F, 16, 1.6F, 0.42F, 0.55F, 0.0F, 0.0F, true, false),
					gatherFlipping(GENERIC, 0xF4FFF8, 0.08F, 10, 1.2F, 0.7F)
			),
			List.of(
					burstFlipping(GENERIC, 0xEAFFF2, 0.14F, 14, 22, 0.40F),
					burstFlipping(SWEEP, 0xE8FFF0, 0.40F, 8, 4, 0.12F)
			),
			GUST, WHITE,
			false
	);

	/**
	 * This is the fallback that both named() and of() return for null or unknown families.
	 */
	private static final CastFxStyle PROJECT = new CastFxStyle(
			0xE86AF0, 0xFFE0FF,
			List.of(
					core(SPELL, FxBlend.EMISSIVE, 0xF3A6F7, 0.36F, 0.8F, 0.07F, 8.0F),
					core(AMETHYST, FxBlend.EMISSIVE, 0xF0B0FF, 0.16F, 0.55F, -0.05F, 0.0F)
			),
			List.of(
					orbit(GLYPHS, FxBlend.EMISSIVE, 0xF7C8FA, 0.07F, 30, 0.42F, 0.18F),
					gather(GLYPHS, 0xF7C8FA, 0.08F, 18, 1.1F, 0.9F),
					gatherFlipping(EFFECT, 0xE86AF0, 0.08F, 12, 1.0F, 0.55F)
			),
			List.of(
					burst(GLYPHS, 0xF7C8FA, 0.09F, 20, 18, 0.24F),
					burstFlipping(SPELL, 0xE86AF0, 0.12F, 14, 14, 0.30F)
			),
			FLASH, 0xF3A6F7,
			false
	);

	/**
	 * Map.of rejects null keys, null values and duplicate keys when the class loads, and its
	 * lookups throw on a null key.
	 */
	private static final Map<String, CastFxStyle> BY_FAMILY = Map.of(
			"ignite", IGNITE,
			"liquefy", LIQUEFY,
			"condense", CONDENSE,
			"destabilize", DESTABILIZE,
			"extract", EXTRACT,
			"mobilize", MOBILIZE,
			"project", PROJECT
	);

	/** The shared smoke recipe from {@link FxShapes}. */
	public static final MoteRecipe SMOKE = FxShapes.SMOKE;

	/**
	 * Has no instances; all members are static.
	 */
	private CastFxStyles() {}

	/** The style registered under a manipulation id, or the PROJECT baseline for an unknown one. */
	public static CastFxStyle named(@Nullable String family) {
		// The null check is needed because getOrDefault on a Map.of map throws for a null key.
		// Matching is exact, so "ignite" gives IGNITE while "Ignite" gives PROJECT.
		return family == null ? PROJECT : BY_FAMILY.getOrDefault(family, PROJECT);
	}

	// Reddened variants for catastrophic casts, cached per style instance.
	private static final Map<CastFxStyle, CastFxStyle> CATASTROPHIC = new IdentityHashMap<>();

	/**
	 * With catastrophe false the given style comes back untouched and the cache is never
	 * consulted.
	 */
	public static CastFxStyle maybeCatastrophic(CastFxStyle style, boolean catastrophe) {
		// Entries are keyed by reference rather than equals. The first call for a style object
		// runs reddened, and later calls with that same object get the stored copy. An equal but
		// separate style gets its own entry.
		return catastrophe ? CATASTROPHIC.computeIfAbsent(style, CastFxStyle::reddened) : style;
	}

	/** The style for a manipulation, or the PROJECT baseline when none is registered. */
	public static CastFxStyle of(@Nullable ManaManipulation family) {
		if (family == null) {
			return PROJECT;
		}
		// Only the method_12832 result of the id is compared with the seven keys; any other value
		// falls back to PROJECT.
		return BY_FAMILY.getOrDefault(family.id().method_12832(), PROJECT);
	}

	// -- Layer builders -----------------------------------------------------------------------------

	private static CastFxStyle.CoreLayer core(FxSprite sprite, FxBlend blend, int tint,
		float size, float alpha, float spin, float cycleTicks) {
		// Passes every argument through unchanged, in the same order as the CoreLayer fields.
		return new CastFxStyle.CoreLayer(sprite, blend, tint, size, alpha, spin, cycleTicks);
	}

	private static MoteRecipe gather(FxSprite sprite, int tint, float size, int life,
		float rate, float radius) {
		// Blend is fixed to EMISSIVE, speed and gravity are zero, jitter is 0.15, and both
		// trailing flags are false.
		return new MoteRecipe(sprite, FxBlend.EMISSIVE, Motion.GATHER, tint, size, life, rate, radius, 0f, 0f, 0.15f, false, false);
	}

	/** gather, with flipping sprites. */
	private static MoteRecipe gatherFlipping(FxSprite sprite, int tint, float size, int life,
		float rate, float radius) {
		// Identical to gather except that the flips flag is true.
		return new MoteRecipe(sprite, FxBlend.EMISSIVE, Motion.GATHER, tint, size, life, rate, radius, 0f, 0f, 0.15f, true, false);
	}

	private static MoteRecipe orbit(FxSprite sprite, FxBlend blend, int tint, float size, int life,
		float rate, float radius) {
		// Speed is fixed at 0.22 whatever rate is passed, with jitter 0.1; callers choose only the
		// blend, rate and radius.
		return new MoteRecipe(sprite, blend, Motion.ORBIT, tint, size, life, rate, radius, 0.22f, 0f, 0.1f, false, false);
	}

	private static MoteRecipe emit(FxSprite sprite, FxBlend blend, int tint, float size, int life,
		float rate, float speed, float gravity) {
		// Radius is fixed at 0.06, so the caller's speed and gravity shape the stream. IGNITE, for
		// instance, passes a gravity of -0.006 for lava.
		return new MoteRecipe(sprite, blend, Motion.EMIT, tint, size, life, rate, 0.06f, speed, gravity, 0.1f, false, false);
	}

	/** emit, with flipping sprites and a smaller jitter (0.05). */
	private static MoteRecipe emitFlipping(FxSprite sprite, FxBlend blend, int tint, float size, int life,
		float rate, float speed, float gravity) {
		// Differs from emit only in the flips flag and the jitter, which is 0.05 instead of 0.1.
		return new MoteRecipe(sprite, blend, Motion.EMIT, tint, size, life, rate, 0.06f, speed, gravity, 0.05f, true, false);
	}

	private static MoteRecipe fall(FxSprite sprite, int tint, float size, int life, float rate) {
		// Blend is EMISSIVE, radius 0.08, speed 0, gravity 0.012 and jitter 0, so the caller sets
		// only the sprite, tint, size, life and rate.
		return new MoteRecipe(sprite, FxBlend.EMISSIVE, Motion.FALL, tint, size, life, rate, 0.08f, 0f, 0.012f, 0f, false, false);
	}

	private static MoteRecipe burst(FxSprite sprite, int tint, float size, int life, int count, float speed) {
		// The int count goes into the rate slot as a float: burst(FLAME, WHITE, 0.10F, 14, 22,
		// 0.32F) gives a life of 14 and a rate of 22. Blend is always EMISSIVE, so callers chain
		// lit() to change it.
		return new MoteRecipe(sprite, FxBlend.EMISSIVE, Motion.BURST, tint, size, life, count, 0.05f, speed, 0f, 0.25f, false, false);
	}

	/** burst, with flipping sprites. */
	private static MoteRecipe burstFlipping(FxSprite sprite, int tint, float size, int life, int count, float speed) {
		// Same as burst except that the jitter is 0.08 instead of 0.25 and flips is true.
		return new MoteRecipe(sprite, FxBlend.EMISSIVE, Motion.BURST, tint, size, life, count, 0.05f, speed, 0f, 0.08f, true, false);
	}

	/** Lit crumbs textured from the {@link #EARTH} block set. */
	private static MoteRecipe crumbs(Motion motion, float size, int life, float rate, float radius, float speed, float gravity) {
		// Sprite, LIT blend, WHITE tint, jitter 0.30, flips false and a final flag of true are all
		// fixed; callers choose only the motion and the numbers.
		return new MoteRecipe(EARTH, FxBlend.LIT, motion, WHITE, size, life, rate, radius, speed, gravity, 0.30f, false, true);
	}
}
