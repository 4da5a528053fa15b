// Stand-in for Blaze3D's RenderSystem (GL state calls, which do nothing here); only what this project uses.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
    }

    public static void setShaderTexture(int unit, int textureId) {
    }

    public static void setShader(Supplier<class_5944> shader) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    // The host renders on its only thread, so the call runs at once.
    public static void recordRenderCall(Runnable call) {
        call.run();
    }
}
