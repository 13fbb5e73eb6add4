// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's effect instructions (success and redstone sparkles).
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public interface EffectInstructions {
    void indicateSuccess(BlockPos pos);

    void indicateRedstone(BlockPos pos);
}
