// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a controller's saved tickets, handed to its validation callback.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Map;
import java.util.UUID;

public class TicketHelper {
    private final Map<UUID, TicketSet> entityTickets;

    TicketHelper(Map<UUID, TicketSet> entityTickets) {
        this.entityTickets = entityTickets;
    }

    /** A snapshot; removals change the live tickets. */
    public Map<UUID, TicketSet> getEntityTickets() {
        return Map.copyOf(entityTickets);
    }

    public void removeAllTickets(UUID owner) {
        entityTickets.remove(owner);
    }
}
