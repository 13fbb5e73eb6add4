// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a view of one chunk of a level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos p) {
        return level.getBlockState(p);
    }

    /**
     * Builds a fresh filtered map on each call, unlike Minecraft, which returns the chunk's own
     * live map.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities()) {
            if (new ChunkPos(be.getBlockPos()).equals(pos)) out.put(be.getBlockPos(), be);
        }
        return out;
    }
}
