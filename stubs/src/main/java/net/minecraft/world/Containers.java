// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): dropping stacks into the world (kept in the level's drop list, no item entities).
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Containers {
    private Containers() {
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        Block.popResource(level, BlockPos.containing(x, y, z), stack.copy());
        stack.setCount(0);
    }
}
