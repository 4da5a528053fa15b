package dev.solbevan.atlasvfx.cue;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyle;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyles;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * The colour half of a cue: the {@link FxStyle} it is drawn with and the {@link TelegraphStyle}
 * of its warning, both registered by id.
 *
 * <p>The maps are copy-on-write, and start with themes for {@link FxCues#DANGER},
 * {@link FxCues#WARNING} and {@link FxCues#HELPFUL}.
 */
public final class FxCueStyles {

    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

    /** The fallback theme, used for any id without a registered style. */
    public static final FxStyle DEFAULT = style(0xB8C4D0);

    /**
     * Volatile together with copy-on-write lets lookups read without a lock and see a complete
     * map.
     */
    private static volatile Map<class_2960, FxStyle> styles = Map.of();
    private static volatile Map<class_2960, TelegraphStyle> telegraphs = Map.of();

    // Telegraph styles derived from a raw colour, cached by colour.
    private static final Map<Integer, TelegraphStyle> BY_COLOUR = new ConcurrentHashMap<>();

    static {
        register(FxCues.DANGER, style(0xFF3A28), TelegraphStyles.DANGER);
        register(FxCues.WARNING, style(0xFFAA30), TelegraphStyles.WARNING);
        register(FxCues.HELPFUL, style(0x66FF66), TelegraphStyles.of(0x66FF66));
    }

    private FxCueStyles() {
    }

    /**
     * Register a theme for {@code id}, replacing any previous one.
     *
     * <p>Copy-on-write, so lookups need no lock.
     */
    public static synchronized void register(class_2960 id, FxStyle style) {
        Map<class_2960, FxStyle> next = new HashMap<>(styles);
        next.put(id, style);
        styles = Map.copyOf(next);
    }

    /** Register a telegraph style for {@code id}. */
    public static synchronized void register(class_2960 id, TelegraphStyle telegraph) {
        Map<class_2960, TelegraphStyle> next = new HashMap<>(telegraphs);
        next.put(id, telegraph);
        telegraphs = Map.copyOf(next);
    }

    /** Register both halves at once. */
    public static synchronized void register(class_2960 id, FxStyle style, TelegraphStyle telegraph) {
        // The two halves are published one after the other, so a reader may briefly see the new
        // style next to the old telegraph.
        register(id, style);
        register(id, telegraph);
    }

    /** The theme for {@code id}, or {@link #DEFAULT} when none is registered. */
    public static FxStyle style(class_2960 id) {
        return styles.getOrDefault(id, DEFAULT);
    }

    /** The telegraph for {@code id}, or {@link TelegraphStyles#DANGER} so one always draws. */
    public static TelegraphStyle telegraph(class_2960 id) {
        return telegraphs.getOrDefault(id, TelegraphStyles.DANGER);
    }

    /** The telegraph in {@code colour}, cached by colour. */
    public static TelegraphStyle telegraph(int colour) {
        // The cache keeps one style per distinct colour it has seen and never evicts.
        return BY_COLOUR.computeIfAbsent(colour, TelegraphStyles::of);
    }

    /** A cue's whole theme, built from one colour. */
    public static FxStyle style(int colour) {
        MoteRecipe cinders = new MoteRecipe(SPARK, FxBlend.EMISSIVE, Motion.BURST, colour,
                0.18f, 14, 1f, 0.05f, 0.10f, 0f, 0.2f, true, false);
        MoteRecipe glitter = new MoteRecipe(GLITTER, FxBlend.EMISSIVE, Motion.BURST, colour,
                0.14f, 18, 1f, 0.05f, 0.08f, 0f, 0.1f, true, false);
        // A longer-lived, drifting variant of the glitter.
        MoteRecipe embers = glitter.drifting(-0.004f).lasting(1.5f);
        // Blending 60% toward white gives a pale core, so 0xFF3A28 yields a core close to white
        // with a red tint.
        int core = FxColor.mix(colour, FxColor.WHITE, 0.6f);
        return new FxStyle(colour, core, cinders, glitter, embers, null, null, colour, false);
    }

}
