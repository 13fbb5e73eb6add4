// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the forced-chunk tickets of every level, kept so they can be read.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class ForcedChunkManager {
    record Tickets(Map<BlockPos, TicketSet> blocks, Map<UUID, TicketSet> entities) {
    }

    private static final Map<ResourceLocation, TicketController> CONTROLLERS = new LinkedHashMap<>();
    private static final Map<ServerLevel, Map<ResourceLocation, Tickets>> TICKETS = new HashMap<>();

    private ForcedChunkManager() {
    }

    /** Stand-in: forgets all controllers and tickets (a fresh host start). */
    public static void reset() {
        CONTROLLERS.clear();
        TICKETS.clear();
    }

    static void register(TicketController controller) {
        if (CONTROLLERS.putIfAbsent(controller.id(), controller) != null) {
            throw new IllegalStateException("Duplicate ticket controller " + controller.id());
        }
    }

    static <T> boolean forceChunk(ServerLevel level, TicketController controller, T owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (CONTROLLERS.get(controller.id()) != controller) {
            throw new IllegalArgumentException("Attempted to use an unregistered ticket controller " + controller.id());
        }
        Tickets tickets = TICKETS.computeIfAbsent(level, l -> new LinkedHashMap<>())
                .computeIfAbsent(controller.id(), id -> new Tickets(new LinkedHashMap<>(), new LinkedHashMap<>()));
        @SuppressWarnings("unchecked")
        Map<T, TicketSet> byOwner = (Map<T, TicketSet>) (owner instanceof BlockPos ? tickets.blocks() : tickets.entities());
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (!add) return remove(byOwner, owner, chunk, ticking);
        TicketSet set = byOwner.computeIfAbsent(owner, o -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
        return (ticking ? set.ticking() : set.nonTicking()).add(chunk);
    }

    static <T> boolean remove(Map<T, TicketSet> byOwner, T owner, long chunk, boolean ticking) {
        TicketSet set = byOwner.get(owner);
        if (set == null || !(ticking ? set.ticking() : set.nonTicking()).remove(chunk)) return false;
        if (set.ticking().isEmpty() && set.nonTicking().isEmpty()) byOwner.remove(owner);
        return true;
    }

    /** Stand-in: every chunk some ticket forces in the level. */
    public static LongSet getForcedChunks(ServerLevel level) {
        LongSet chunks = new LongOpenHashSet();
        for (Tickets tickets : TICKETS.getOrDefault(level, Map.of()).values()) {
            for (Map<?, TicketSet> byOwner : List.of(tickets.blocks(), tickets.entities())) {
                for (TicketSet set : byOwner.values()) {
                    chunks.addAll(set.ticking());
                    chunks.addAll(set.nonTicking());
                }
            }
        }
        return chunks;
    }

    /** As on level load: each controller's callback checks its saved tickets. */
    public static void validateTickets(ServerLevel level) {
        for (Map.Entry<ResourceLocation, Tickets> e : TICKETS.getOrDefault(level, Map.of()).entrySet()) {
            TicketController controller = CONTROLLERS.get(e.getKey());
            if (controller != null && controller.callback() != null) {
                controller.callback().validateTickets(level, new TicketHelper(e.getValue()));
            }
        }
    }
}
