// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): how a block is rendered.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
