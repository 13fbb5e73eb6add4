package com.example.examplemod.rail;

import com.example.examplemod.block.entity.TrackSeekerBlockEntity;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;

/**
 * Chunk loading for the Track Seeker through the NeoForge ticket system.
 */
public final class TrackSeekerChunkLoader {

    /** Chunks forced each side of the center, along X and Z (total length 2*arm+1). */
    public static final int CROSS_ARM = 2;

    public static final TicketController CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("metrocard", "track_seeker"),
            TrackSeekerChunkLoader::validate);

    private TrackSeekerChunkLoader() {
    }

    public static void register(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    /** Removes all entity tickets left over when tickets are loaded back. */
    private static void validate(ServerLevel level, TicketHelper helper) {
        for (UUID owner : helper.getEntityTickets().keySet()) helper.removeAllTickets(owner);
    }

    /** The X-and-Z cross around {@code center}, plus center itself. */
    public static LongSet crossChunkKeys(ChunkPos center, int arm) {
        LongOpenHashSet keys = new LongOpenHashSet(arm * 4 + 1);
        for (int i = -arm; i <= arm; i++) {
            keys.add(ChunkPos.asLong(center.x + i, center.z));
            if (i != 0) keys.add(ChunkPos.asLong(center.x, center.z + i));
        }
        return keys;
    }

    /** Reconcile chunk loading against the server level the seeker physically sits in. */
    public static void tick(TrackSeekerBlockEntity be) {
        Level parent = SableCompat.parentWorldLevel(be);
        if (parent instanceof ServerLevel world) {
            be.applyChunkLoading(world, new ChunkPos(SableCompat.worldBlockPos(be)));
        } else {
            release(be); // no server parent level: drop the chunks
        }
    }

    /** Apply tickets for just the delta between two key sets. */
    public static void forceDiff(ServerLevel level, UUID owner, LongSet previous, LongSet desired) {
        for (long key : previous) {
            if (!desired.contains(key)) {
                ChunkPos c = new ChunkPos(key);
                CONTROLLER.forceChunk(level, owner, c.x, c.z, false, true);
            }
        }
        for (long key : desired) {
            if (!previous.contains(key)) {
                ChunkPos c = new ChunkPos(key);
                CONTROLLER.forceChunk(level, owner, c.x, c.z, true, true);
            }
        }
    }

    /**
     * Drop the owner's tickets for every chunk in {@code forced}, then clear the set.
     */
    public static void releaseAll(ServerLevel level, UUID owner, LongSet forced) {
        if (level == null || owner == null || forced == null || forced.isEmpty()) {
            if (forced != null) forced.clear();
            return;
        }
        for (long key : forced) {
            ChunkPos c = new ChunkPos(key);
            CONTROLLER.forceChunk(level, owner, c.x, c.z, false, true);
        }
        forced.clear();
    }

    public static void release(TrackSeekerBlockEntity be) {
        be.releaseChunkLoading();
    }
}
