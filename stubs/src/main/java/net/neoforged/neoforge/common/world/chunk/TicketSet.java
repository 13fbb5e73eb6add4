// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): one owner's forced chunks.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

public record TicketSet(LongSet nonTicking, LongSet ticking) {
}
