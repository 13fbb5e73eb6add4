// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a controller's saved tickets, handed to its validation callback.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class TicketHelper {
    private final ForcedChunkManager.Tickets tickets;

    TicketHelper(ForcedChunkManager.Tickets tickets) {
        this.tickets = tickets;
    }

    /** A snapshot; removals below change the live tickets. */
    public Map<BlockPos, TicketSet> getBlockTickets() {
        return Map.copyOf(tickets.blocks());
    }

    public Map<UUID, TicketSet> getEntityTickets() {
        return Map.copyOf(tickets.entities());
    }

    public void removeAllTickets(BlockPos owner) {
        tickets.blocks().remove(owner);
    }

    public void removeAllTickets(UUID owner) {
        tickets.entities().remove(owner);
    }

    public void removeTicket(BlockPos owner, long chunk, boolean ticking) {
        ForcedChunkManager.remove(tickets.blocks(), owner, chunk, ticking);
    }

    public void removeTicket(UUID owner, long chunk, boolean ticking) {
        ForcedChunkManager.remove(tickets.entities(), owner, chunk, ticking);
    }
}
