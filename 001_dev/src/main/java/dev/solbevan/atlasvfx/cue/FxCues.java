package dev.solbevan.atlasvfx.cue;

import net.minecraft.class_2960;

/**
 * The cue ids, and nothing else.
 *
 * <p>An id is all that crosses the wire besides the cue's {@link FxCueArgs arguments}; the
 * receiving client resolves everything else from it.
 */
public final class FxCues {

    /**
     * Every id lives in the atlasvfx namespace; server and client must agree on these paths or the
     * cue goes unrecognised.
     */
    public static final class_2960 PULSE = id("pulse");
    public static final class_2960 NOVA = id("nova");
    public static final class_2960 EXPLOSION = id("explosion");
    public static final class_2960 BLAST = id("blast");
    public static final class_2960 BLAST_FALLING = id("blast_falling");
    public static final class_2960 BEAM = id("beam");
    public static final class_2960 ARC = id("arc");
    public static final class_2960 CONE = id("cone");
    public static final class_2960 BURST = id("burst");
    public static final class_2960 WISP = id("wisp");

    public static final class_2960 SMOKE = id("smoke");
    public static final class_2960 RAIN = id("rain");

    public static final class_2960 SLASH = id("slash");
    /**
     * These ids are themes for FxCueStyles, not cues, and no handler is registered for them.
     */
    public static final class_2960 DANGER = id("danger");
    public static final class_2960 WARNING = id("warning");

    public static final class_2960 HELPFUL = id("helpful");


    private FxCues() {
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("atlasvfx", path);
    }
}
