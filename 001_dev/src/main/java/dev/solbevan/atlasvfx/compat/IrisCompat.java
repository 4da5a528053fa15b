package dev.solbevan.atlasvfx.compat;

import dev.architectury.platform.Platform;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class IrisCompat {

    // The IrisApi is reached only reflectively at class-init time, so the mod runs without
    // Iris. Any failure while resolving it leaves the API absent and both questions answer false.
    @Nullable
    private static final Object API;

    @Nullable private static final MethodHandle SHADER_PACK_IN_USE;
    @Nullable private static final MethodHandle RENDERING_SHADOW_PASS;

    static {
        Object api = null;
        MethodHandle inUse = null;
        MethodHandle shadow = null;
        // Iris classes are only touched when the platform reports the mod, so Class.forName is not
        // attempted without it.
        if (irisLoaded()) {
            try {
                Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                api = lookup.findStatic(type, "getInstance", MethodType.methodType(type)).invoke();
                inUse = lookup.findVirtual(type, "isShaderPackInUse", MethodType.methodType(boolean.class));
                shadow = lookup.findVirtual(type, "isRenderingShadowPass", MethodType.methodType(boolean.class));
            } catch (Throwable ignored) {
                // A failure after getInstance succeeded must still clear the instance, keeping
                // loaded() false whenever either handle may be missing.
                api = null;
            }
        }
        API = api;
        // Both handles are dropped unless the instance resolved, so ask() never invokes a handle
        // with a null receiver.
        SHADER_PACK_IN_USE = api == null ? null : inUse;
        RENDERING_SHADOW_PASS = api == null ? null : shadow;
    }

    private IrisCompat() {}

    /**
     * Any failure asking the platform counts as Iris absent rather than failing class
     * initialization.
     */
    private static boolean irisLoaded() {
        try {
            return Platform.isModLoaded("iris");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True only when the API instance resolved at class initialization.
     */
    public static boolean loaded() {
        return API != null;
    }

    /** Whether Iris reports a shader pack in use. */
    public static boolean shaderPackInUse() {
        return ask(SHADER_PACK_IN_USE);
    }

    /** Whether Iris is currently rendering its shadow-map pass. */
    public static boolean renderingShadowPass() {
        return ask(RENDERING_SHADOW_PASS);
    }

    private static boolean ask(@Nullable MethodHandle question) {
        if (question == null) {
            return false;
        }
        try {
            // The handles are virtual, so the API instance is passed as the receiver; any throw
            // from Iris answers false.
            return (boolean) question.invoke(API);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
