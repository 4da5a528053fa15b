package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One draw pass: a kind of blend and, for the picture kinds, the atlas it draws from. Passes are
 * shared instances, so they compare by identity.
 */
public final class FxPass {
    /** What a pass draws, which decides its render layer in {@link FxLayers#of}. */
    public enum Kind { GLOW, RIFT, LIT, EMISSIVE }

    public static final FxPass GLOW = new FxPass(Kind.GLOW, null);
    public static final FxPass RIFT = new FxPass(Kind.RIFT, null);

    private static final FxPass[] LIT = new FxPass[AtlasRef.values().size()];
    private static final FxPass[] EMISSIVE = new FxPass[AtlasRef.values().size()];
    private static final List<FxPass> ORDERED;

    static {
        // Rift first, then the translucent pictures, then everything additive on top.
        List<FxPass> order = new ArrayList<>();
        order.add(RIFT);
        for (AtlasRef atlas : AtlasRef.values()) {
            LIT[atlas.index()] = new FxPass(Kind.LIT, atlas);
            order.add(LIT[atlas.index()]);
        }
        for (AtlasRef atlas : AtlasRef.values()) {
            EMISSIVE[atlas.index()] = new FxPass(Kind.EMISSIVE, atlas);
            order.add(EMISSIVE[atlas.index()]);
        }
        order.add(GLOW);
        ORDERED = List.copyOf(order);
    }

    private final Kind kind;
    private final @Nullable AtlasRef atlas;

    private FxPass(Kind kind, @Nullable AtlasRef atlas) {
        this.kind = kind;
        this.atlas = atlas;
    }

    /** The pass a blend draws an atlas picture in; the glow blend ignores the atlas. */
    public static FxPass of(FxBlend blend, AtlasRef atlas) {
        return switch (blend) {
            case GLOW -> GLOW;
            case LIT -> lit(atlas);
            case EMISSIVE -> emissive(atlas);
        };
    }

    public static FxPass lit(AtlasRef atlas) {
        return LIT[atlas.index()];
    }

    public static FxPass emissive(AtlasRef atlas) {
        return EMISSIVE[atlas.index()];
    }

    /** Every pass, in the order a frame draws them. */
    public static List<FxPass> ordered() {
        return ORDERED;
    }

    public Kind kind() {
        return kind;
    }

    /** The atlas of a picture pass; null for glow and rift. */
    public @Nullable AtlasRef atlas() {
        return atlas;
    }
}
