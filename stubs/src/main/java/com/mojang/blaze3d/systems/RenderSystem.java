// Stand-in for Blaze3D's RenderSystem (GL state calls, which do nothing here); only what this project uses.
package com.mojang.blaze3d.systems;

import net.minecraft.class_2960;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
    }
}
