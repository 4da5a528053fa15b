// Stand-in for Minecraft's class_4668 (a named render state phase, with the phase kinds); only what this project uses.
package net.minecraft;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Every phase here has empty begin and end actions, so drawing a layer changes no render state;
 * Minecraft's phases switch blending, depth testing, write masks, culling, lightmap, overlay,
 * texturing and the framebuffer target.
 */
public class class_4668 {
    protected final String name;
    private final Runnable beginAction;
    private final Runnable endAction;

    protected static final class_4685 field_21367 = new class_4685("additive_transparency", () -> { }, () -> { });
    protected static final class_4685 field_21370 = new class_4685("translucent_transparency", () -> { }, () -> { });
    protected static final class_4668 field_21346 = new class_4668("depth_test", () -> { }, () -> { });
    protected static final class_4668 field_21348 = new class_4668("depth_test", () -> { }, () -> { });
    protected static final class_4668 field_21350 = new class_4668("write_mask_state", () -> { }, () -> { });
    protected static final class_4682 field_21345 = new class_4682("cull", () -> { }, () -> { }, false);
    protected static final class_4676 field_21383 = new class_4676(true);

    static final class_4685 NO_TRANSPARENCY = new class_4685("no_transparency", () -> { }, () -> { });
    static final class_4685 GLINT_TRANSPARENCY = new class_4685("glint_transparency", () -> { }, () -> { });
    static final class_4684 DEFAULT_TEXTURING = new class_4684("default_texturing", () -> { }, () -> { });
    static final class_4684 ENTITY_GLINT_TEXTURING = new class_4684("entity_glint_texturing", () -> { }, () -> { });
    static final class_4678 MAIN_TARGET = new class_4678("main_target", () -> { }, () -> { });
    static final class_4678 OUTLINE_TARGET = new class_4678("outline_target", () -> { }, () -> { });
    static final class_4676 DISABLE_LIGHTMAP = new class_4676(false);
    static final class_4679 ENABLE_OVERLAY = new class_4679(true);
    static final class_4679 DISABLE_OVERLAY = new class_4679(false);
    static final class_5939 NO_TEXTURE = new class_5939(() -> { }, () -> { });

    public class_4668(String name, Runnable beginAction, Runnable endAction) {
        this.name = name;
        this.beginAction = beginAction;
        this.endAction = endAction;
    }

    public void method_23516() {
        beginAction.run();
    }

    public void method_23518() {
        endAction.run();
    }

    @Override
    public String toString() {
        return name;
    }

    // Toggleable: a phase that is on or off (lightmap, overlay, cull).
    public static class class_4682 extends class_4668 {
        protected final boolean enabled;

        /**
         * The flag is only stored; in Minecraft the lightmap, overlay and cull phases choose their
         * begin and end actions from it.
         */
        public class_4682(String name, Runnable beginAction, Runnable endAction, boolean enabled) {
            super(name, beginAction, endAction);
            this.enabled = enabled;
        }
    }

    // Lightmap
    public static class class_4676 extends class_4682 {
        public class_4676(boolean lightmap) {
            super("lightmap", () -> { }, () -> { }, lightmap);
        }
    }

    // Target
    public static class class_4678 extends class_4668 {
        public class_4678(String name, Runnable beginAction, Runnable endAction) {
            super(name, beginAction, endAction);
        }
    }

    // Overlay
    public static class class_4679 extends class_4682 {
        public class_4679(boolean overlayColor) {
            super("overlay", () -> { }, () -> { }, overlayColor);
        }
    }

    // Texturing
    public static class class_4684 extends class_4668 {
        public class_4684(String name, Runnable beginAction, Runnable endAction) {
            super(name, beginAction, endAction);
        }
    }

    // Transparency
    public static class class_4685 extends class_4668 {
        public class_4685(String name, Runnable beginAction, Runnable endAction) {
            super(name, beginAction, endAction);
        }
    }

    // TextureBase: binds textures; a single texture has an id
    public static class class_5939 extends class_4668 {
        public class_5939(Runnable beginAction, Runnable endAction) {
            super("texture", beginAction, endAction);
        }

        protected Optional<class_2960> getId() {
            return Optional.empty();
        }
    }

    // ShaderProgram phase
    public static class class_5942 extends class_4668 {
        /**
         * Beginning this phase only calls get on the supplier, while Minecraft sets the supplied
         * program as the active shader.
         */
        public class_5942(Supplier<class_5944> program) {
            super("shader", program::get, () -> { });
        }
    }
}
