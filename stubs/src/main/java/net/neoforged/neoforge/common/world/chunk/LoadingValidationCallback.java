// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the check a controller runs over its saved tickets when a level loads.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.server.level.ServerLevel;

@FunctionalInterface
public interface LoadingValidationCallback {
    void validateTickets(ServerLevel level, TicketHelper ticketHelper);
}
