// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): render state calls; nothing to do when drawing into an image.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
