// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the forced-chunk tickets of every level, kept so they can be read.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class ForcedChunkManager {
    private static final Map<ResourceLocation, TicketController> CONTROLLERS = new LinkedHashMap<>();
    /** Per level, per controller id, per owner. */
    private static final Map<ServerLevel, Map<ResourceLocation, Map<UUID, TicketSet>>> TICKETS = new HashMap<>();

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

    static boolean forceChunk(ServerLevel level, TicketController controller, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (CONTROLLERS.get(controller.id()) != controller) {
            throw new IllegalArgumentException("Attempted to use an unregistered ticket controller " + controller.id());
        }
        // Only records the ticket in these maps, unlike NeoForge, which also adds a ticket to the
        // level's chunk source so the chunk is loaded.
        Map<UUID, TicketSet> byOwner = TICKETS.computeIfAbsent(level, l -> new LinkedHashMap<>())
                .computeIfAbsent(controller.id(), id -> new LinkedHashMap<>());
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (add) {
            TicketSet set = byOwner.computeIfAbsent(owner, o -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? set.ticking() : set.nonTicking()).add(chunk);
        }
        TicketSet set = byOwner.get(owner);
        if (set == null || !(ticking ? set.ticking() : set.nonTicking()).remove(chunk)) return false;
        if (set.ticking().isEmpty() && set.nonTicking().isEmpty()) byOwner.remove(owner);
        return true;
    }

    /** Stand-in: every chunk some ticket forces in the level. */
    public static LongSet getForcedChunks(ServerLevel level) {
        LongSet chunks = new LongOpenHashSet();
        for (Map<UUID, TicketSet> byOwner : TICKETS.getOrDefault(level, Map.of()).values()) {
            for (TicketSet set : byOwner.values()) {
                chunks.addAll(set.ticking());
                chunks.addAll(set.nonTicking());
            }
        }
        return chunks;
    }

    /** As on level load: each controller's callback checks its saved tickets. */
    public static void validateTickets(ServerLevel level) {
        TICKETS.getOrDefault(level, Map.of()).forEach((id, byOwner) -> {
            TicketController controller = CONTROLLERS.get(id);
            if (controller != null && controller.callback() != null) {
                controller.callback().validateTickets(level, new TicketHelper(byOwner));
            }
        });
    }
}
