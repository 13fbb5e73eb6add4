// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a mod's chunk ticket controller.
package net.neoforged.neoforge.common.world.chunk;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import org.jetbrains.annotations.Nullable;

public record TicketController(ResourceLocation id, @Nullable LoadingValidationCallback callback) {
    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return ForcedChunkManager.forceChunk(level, this, owner, chunkX, chunkZ, add, ticking);
    }
}
