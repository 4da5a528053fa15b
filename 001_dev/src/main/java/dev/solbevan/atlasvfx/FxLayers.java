package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4668;
import net.minecraft.class_757;

import org.jetbrains.annotations.Nullable;

// Draw states for the library's textured billboards. Each builds a RenderLayer once and reuses
// it. None writes depth, so overlapping FX never fight; the world layers still depth-test, so
// occluding solids win. Only the world emissive state enables the light map.
public final class FxLayers extends class_1921 {
    // One layer of each per-atlas kind, indexed by AtlasRef.index(), so an FX pass reaches any
    // bundled atlas via an array slot.
    private static final int ATLASES = AtlasRef.values().size();

    /**
     * Initial vertex buffer size passed to every layer built here.
     */
    private static final int BUFFER_SIZE = 4096;

    // Shader programs for the layers below
    private static final class_4668.class_5942 COLOUR = new class_4668.class_5942(class_757::method_34540);
    private static final class_4668.class_5942 PARTICLE = new class_4668.class_5942(class_757::method_34546);
    private static final class_4668.class_5942 TEXTURE_COLOUR = new class_4668.class_5942(class_757::method_34543);

    // Additive blend for FX that "glow" in the world; depth-tested, no light map.
    private static final class_1921 WORLD_GLOW = method_24049(
            "atlasvfx_world_glow",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            BUFFER_SIZE,
            false,
            false,
            class_1921.class_4688.method_23598()
                    .method_34578(COLOUR).method_23615(field_21367).method_23604(field_21348)
                    .method_23616(field_21350).method_23603(field_21345).method_23617(false));

    // The GUI counterpart: position + colour, no depth test. No light map.
    private static final class_1921 SCREEN_GLOW = method_24049(
            "atlasvfx_screen_glow",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            BUFFER_SIZE, false, false,
            class_1921.class_4688.method_23598()
                    .method_34578(COLOUR).method_23615(field_21367).method_23604(field_21346)
                    .method_23616(field_21350).method_23603(field_21345).method_23617(false));

    private static final class_1921[] WORLD_EMISSIVE = new class_1921[ATLASES];
    private static final class_1921[] SCREEN_EMISSIVE = new class_1921[ATLASES];
    private static final class_1921[] SCREEN_LIT = new class_1921[ATLASES];

    // Never instantiated; extends RenderLayer only to reach its protected members
    private FxLayers() {
        // The no-op setup and teardown are harmless because this constructor is private and never
        // called.
        super("atlasvfx_layers", class_290.field_1592, class_293.class_5596.field_27382, 0,
                false, false, () -> {
        }, () -> {
        });
    }

    @Nullable
    public static class_1921 of(FxSpace space, FxPass pass) {
        AtlasRef atlas = pass.atlas();
        return switch (pass.kind()) {
            // Glow layers are position+colour only, so the pass atlas is ignored.
            case GLOW -> space == FxSpace.WORLD ? WORLD_GLOW : SCREEN_GLOW;

            // World only
            case RIFT ->
                    space == FxSpace.WORLD ? net.minecraft.class_1921.method_23574() : null;

            // Vanilla layer for the atlas in the world; the atlas's own translucent picture in the GUI
            case LIT ->
                    space == FxSpace.WORLD ? class_1921.method_23580(atlas.texture()) : screenLit(atlas);
            // Additive picture in both spaces.
            case EMISSIVE -> space == FxSpace.WORLD ? emissive(atlas) : screenEmissive(atlas);
        };
    }

    // Return the shared emissive layer for an atlas
    public static synchronized class_1921 emissive(AtlasRef atlas) {
        class_1921 layer = WORLD_EMISSIVE[atlas.index()];
        if (layer == null) {
            // The layer name carries the atlas name so each atlas gets a distinct RenderLayer.
            layer = method_24049(
                    "atlasvfx_world_emissive_" + atlas.name(),
                    class_290.field_1584,
                    class_293.class_5596.field_27382,
                    BUFFER_SIZE, false, false,
                    class_1921.class_4688.method_23598()
                            .method_34578(PARTICLE).method_34577(atlasTexture(atlas))
                            .method_23615(field_21367).method_23604(field_21348)
                            .method_23616(field_21350).method_23603(field_21345)
                            .method_23608(field_21383).method_23617(false));
            WORLD_EMISSIVE[atlas.index()] = layer;


        }
        return layer;
    }

    // Return the world additive layer
    public static class_1921 glow() {
        return WORLD_GLOW;
    }

    // The shared additive GUI picture per atlas.
    private static synchronized class_1921 screenEmissive(AtlasRef atlas) {
        class_1921 layer = SCREEN_EMISSIVE[atlas.index()];
        if (layer == null) {
            // Same texture and state as screenLit; only the transparency argument differs.
            layer = screenPicture("atlasvfx_screen_emissive_", atlas, field_21367);
            SCREEN_EMISSIVE[atlas.index()] = layer;
        }
        return layer;
    }

    // The shared translucent GUI picture per atlas.
    private static synchronized class_1921 screenLit(AtlasRef atlas) {
        class_1921 layer = SCREEN_LIT[atlas.index()];
        if (layer == null) {
            layer = screenPicture("atlasvfx_screen_lit_", atlas, field_21370);
            SCREEN_LIT[atlas.index()] = layer;
        }
        return layer;
    }

    private static class_1921 screenPicture(String name, AtlasRef atlas, class_4668.class_4685 transparency) {
        // Both GUI pictures come from here; the name prefix keeps emissive and lit layers distinct
        // per atlas.
        return method_24049(
                name + atlas.name(),
                class_290.field_1575,
                class_293.class_5596.field_27382,
                BUFFER_SIZE, false, false,
                class_1921.class_4688.method_23598()
                        .method_34578(TEXTURE_COLOUR).method_34577(atlasTexture(atlas))
                        .method_23615(transparency).method_23604(field_21346)
                        .method_23616(field_21350).method_23603(field_21345).method_23617(false));
    }

    // Binds the atlas at shader texture slot 0 before the draw
    private static class_4668.class_5939 atlasTexture(AtlasRef atlas) {
        // The texture is bound inside the lambda at draw time, not when the layer is built.
        return new class_4668.class_5939(() -> RenderSystem.setShaderTexture(0, atlas.texture()), () -> {
        });
    }
}
