// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): read/write access to a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Lacks most of the game's LevelAccessor, such as fluid ticks, sounds and game events, and
 * scheduleTick has no priority overload.
 */
public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity entity, int recursionLeft);

    default boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null, 512);
    }

    void scheduleTick(BlockPos pos, Block block, int delay);

    void blockUpdated(BlockPos pos, Block block);

    void levelEvent(@Nullable Player player, int type, BlockPos pos, int data);

    long getGameTime();

    @Nullable
    MinecraftServer getServer();
}
