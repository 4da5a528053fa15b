// Stand-in for Minecraft's class_1921 (a render layer: name, vertex format, draw mode and phases); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public abstract class class_1921 extends class_4668 {
    private static final class_2960 ENTITY_GLINT = class_2960.method_60656("textures/misc/enchanted_glint_entity.png");
    private static final Map<String, class_1921> LAYERS = new HashMap<>();
    private final class_293 format;
    private final class_293.class_5596 mode;
    private final boolean translucent;

    /**
     * Buffer size and crumbling are dropped here, while Minecraft's render layer keeps both and
     * reports them through its getters.
     */
    public class_1921(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
            boolean hasCrumbling, boolean translucent, Runnable beginAction, Runnable endAction) {
        super(name, beginAction, endAction);
        this.format = format;
        this.mode = mode;
        this.translucent = translucent;
    }

    public static class_4687 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
            boolean hasCrumbling, boolean translucent, class_4688 phases) {
        return new class_4687(name, format, mode, bufferSize, hasCrumbling, translucent, phases);
    }

    public class_293 method_23031() {
        return format;
    }

    public class_293.class_5596 method_23033() {
        return mode;
    }

    public boolean method_60894() {
        return translucent;
    }

    public boolean method_24295() {
        return false;
    }

    public Optional<class_1921> method_23289() {
        return Optional.empty();
    }

    private static class_1921 cached(String name, class_2960 texture, Function<class_2960, class_1921> make) {
        return LAYERS.computeIfAbsent(name + "/" + texture, key -> make.apply(texture));
    }

    /**
     * The phase built here only reports its id and its begin and end do nothing, where Minecraft's
     * texture phase binds the texture when drawing starts.
     */
    private static class_5939 texture(class_2960 id) {
        return new class_5939(() -> { }, () -> { }) {
            @Override
            protected Optional<class_2960> getId() {
                return Optional.of(id);
            }
        };
    }

    private static class_4688.class_4689 entity(class_2960 texture, class_4685 transparency) {
        return class_4688.method_23598().method_34577(texture(texture)).method_23615(transparency).method_23603(field_21345);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return cached("entity_cutout_no_cull", texture, id -> method_24049("entity_cutout_no_cull", class_290.field_1580,
                class_293.class_5596.field_27382, 1536, true, false,
                entity(id, NO_TRANSPARENCY).method_23608(field_21383).method_23611(ENABLE_OVERLAY).method_23617(true)));
    }

    public static class_1921 method_23580(class_2960 texture) {
        return cached("entity_translucent", texture, id -> method_24049("entity_translucent", class_290.field_1580,
                class_293.class_5596.field_27382, 1536, true, true,
                entity(id, field_21370).method_23608(field_21383).method_23611(ENABLE_OVERLAY).method_23617(true)));
    }

    public static class_1921 method_23689(class_2960 texture) {
        return cached("entity_translucent_cull", texture, id -> method_24049("entity_translucent_cull",
                class_290.field_1580, class_293.class_5596.field_27382, 1536, true, true,
                class_4688.method_23598().method_34577(texture(id)).method_23615(field_21370).method_23608(field_21383)
                        .method_23611(ENABLE_OVERLAY).method_23617(true)));
    }

    public static class_1921 method_42600(class_2960 texture) {
        return cached("entity_translucent_emissive", texture, id -> method_24049("entity_translucent_emissive",
                class_290.field_1580, class_293.class_5596.field_27382, 1536, true, true,
                entity(id, field_21370).method_23616(field_21350).method_23611(ENABLE_OVERLAY).method_23617(false)));
    }

    public static class_1921 method_23026(class_2960 texture) {
        return cached("eyes", texture, id -> method_24049("eyes", class_290.field_1580, class_293.class_5596.field_27382,
                1536, false, true, entity(id, field_21367).method_23616(field_21350).method_23617(false)));
    }

    /**
     * The two offsets are ignored and the offset texturing phase does nothing, unlike Minecraft,
     * which shifts the texture by them.
     */
    public static class_1921 method_23018(class_2960 texture, float x, float y) {
        return method_24049("energy_swirl", class_290.field_1580, class_293.class_5596.field_27382, 1536, false, true,
                entity(texture, field_21367)
                        .method_23614(new class_4684("offset_texturing", () -> { }, () -> { }))
                        .method_23608(field_21383).method_23611(ENABLE_OVERLAY).method_23617(false));
    }

    public static class_1921 method_23591() {
        return cached("entity_glint", ENTITY_GLINT, id -> method_24049("entity_glint", class_290.field_1585,
                class_293.class_5596.field_27382, 1536, false, false,
                class_4688.method_23598().method_34577(texture(id)).method_23616(field_21350).method_23603(field_21345)
                        .method_23615(GLINT_TRANSPARENCY).method_23614(ENTITY_GLINT_TEXTURING).method_23617(false)));
    }

    /**
     * Minecraft's cutout layer draws with the block atlas texture and the lightmap on; this one
     * uses no texture and leaves the lightmap off.
     */
    public static class_1921 method_23581() {
        return LAYERS.computeIfAbsent("cutout", key -> method_24049("cutout", class_290.field_1590,
                class_293.class_5596.field_27382, 131072, true, false,
                class_4688.method_23598().method_34577(NO_TEXTURE).method_23617(true)));
    }

    public static class_1921 method_23593() {
        return LAYERS.computeIfAbsent("lightning", key -> method_24049("lightning", class_290.field_1576,
                class_293.class_5596.field_27382, 1536, false, true,
                class_4688.method_23598().method_34577(NO_TEXTURE).method_23615(field_21370).method_23616(field_21350)
                        .method_23617(false)));
    }

    /**
     * Minecraft's end portal layer binds its sky and portal textures; the texture phase here has
     * no id and binds nothing.
     */
    public static class_1921 method_23574() {
        return LAYERS.computeIfAbsent("end_portal", key -> method_24049("end_portal", class_290.field_1592,
                class_293.class_5596.field_27382, 1536, false, false,
                class_4688.method_23598().method_34577(new class_5939(() -> { }, () -> { })).method_23617(false)));
    }

    static class_1921 outline(class_2960 texture) {
        return cached("outline", texture, id -> method_24049("outline", class_290.field_1575,
                class_293.class_5596.field_27382, 1536, false, false,
                class_4688.method_23598().method_34577(texture(id)).method_23603(field_21345).method_23604(field_21346)
                        .method_23610(OUTLINE_TARGET).build(false, true)));
    }

    // MultiPhase: a layer made of phases
    public static final class class_4687 extends class_1921 {
        private final class_4688 phases;

        class_4687(String name, class_293 format, class_293.class_5596 mode, int bufferSize, boolean hasCrumbling,
                boolean translucent, class_4688 phases) {
            super(name, format, mode, bufferSize, hasCrumbling, translucent,
                    () -> phases.phases.forEach(class_4668::method_23516),
                    () -> phases.phases.forEach(class_4668::method_23518));
            this.phases = phases;
        }

        @Override
        public boolean method_24295() {
            return phases.isOutline;
        }

        @Override
        public Optional<class_1921> method_23289() {
            return phases.affectsOutline ? phases.texture.getId().map(class_1921::outline) : Optional.empty();
        }
    }

    // MultiPhaseParameters: the phases of a layer
    public static final class class_4688 {
        private final class_5939 texture;
        private final class_4685 transparency;
        private final class_4684 texturing;
        private final class_4678 target;
        private final class_4676 lightmap;
        private final class_4679 overlay;
        private final java.util.List<class_4668> phases;
        private final boolean affectsOutline;
        private final boolean isOutline;

        private class_4688(class_4689 b, boolean affectsOutline, boolean isOutline) {
            this.texture = b.texture;
            this.transparency = b.transparency;
            this.texturing = b.texturing;
            this.target = b.target;
            this.lightmap = b.lightmap;
            this.overlay = b.overlay;
            // Minecraft's layer also runs layering and line width phases, which this list and its
            // builder lack.
            this.phases = java.util.List.of(b.texture, b.program, b.transparency, b.depthTest, b.cull, b.lightmap,
                    b.overlay, b.target, b.texturing, b.writeMask);
            this.affectsOutline = affectsOutline;
            this.isOutline = isOutline;
        }

        public static class_4689 method_23598() {
            return new class_4689();
        }

        // Builder
        public static final class class_4689 {
            private class_5939 texture = NO_TEXTURE;
            /**
             * No factory here sets a program, so each layer keeps this empty one, where Minecraft
             * gives its layers a shader program phase.
             */
            private class_4668 program = new class_5942(() -> null);
            private class_4685 transparency = NO_TRANSPARENCY;
            private class_4668 depthTest = field_21348;
            private class_4668 cull = new class_4682("cull", () -> { }, () -> { }, true);
            private class_4676 lightmap = DISABLE_LIGHTMAP;
            private class_4679 overlay = DISABLE_OVERLAY;
            private class_4678 target = MAIN_TARGET;
            private class_4684 texturing = DEFAULT_TEXTURING;
            private class_4668 writeMask = new class_4668("write_mask_state", () -> { }, () -> { });

            public class_4689 method_34577(class_5939 texture) {
                this.texture = texture;
                return this;
            }

            public class_4689 method_34578(class_5942 program) {
                this.program = program;
                return this;
            }

            public class_4689 method_23615(class_4685 transparency) {
                this.transparency = transparency;
                return this;
            }

            public class_4689 method_23604(class_4668 depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            public class_4689 method_23603(class_4682 cull) {
                this.cull = cull;
                return this;
            }

            public class_4689 method_23608(class_4676 lightmap) {
                this.lightmap = lightmap;
                return this;
            }

            public class_4689 method_23611(class_4679 overlay) {
                this.overlay = overlay;
                return this;
            }

            public class_4689 method_23610(class_4678 target) {
                this.target = target;
                return this;
            }

            public class_4689 method_23614(class_4684 texturing) {
                this.texturing = texturing;
                return this;
            }

            public class_4689 method_23616(class_4668 writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            public class_4688 method_23617(boolean affectsOutline) {
                return build(affectsOutline, false);
            }

            class_4688 build(boolean affectsOutline, boolean isOutline) {
                return new class_4688(this, affectsOutline, isOutline);
            }
        }
    }
}
