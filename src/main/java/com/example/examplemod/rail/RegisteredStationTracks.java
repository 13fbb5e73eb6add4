package com.example.examplemod.rail;

import com.example.examplemod.cloud.MetroCloudData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The tracks bound by named Metro Rail Stations, read from the cloud's rail directory. */
public final class RegisteredStationTracks {
    private RegisteredStationTracks() {
    }

    /** Named directory entries of this level's dimension; none on a client level. */
    public static List<MetroCloudData.RailStation> stationsIn(Level level) {
        List<MetroCloudData.RailStation> out = new ArrayList<>();
        if (level instanceof ServerLevel server) {
            String dimension = server.dimension().location().toString();
            for (MetroCloudData.RailStation s : MetroCloudData.get(server).getRailStations()) {
                if (s.dimension().equals(dimension) && !s.name().isBlank()) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /**
     * Walk targets: with a preferred track, that track and the other tracks of its station only;
     * otherwise every bound track within radius of start.
     */
    public static Set<BlockPos> collectBoundTracksForPathfinding(Level level, BlockPos start, @Nullable BlockPos preferred, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        if (preferred != null) {
            out.add(preferred);
        }
        for (MetroCloudData.RailStation s : stationsIn(level)) {
            if (preferred != null && !s.tracks().contains(preferred)) {
                continue;
            }
            for (BlockPos track : s.tracks()) {
                if (preferred != null || track.closerThan(start, radius)) {
                    out.add(track);
                }
            }
        }
        return out;
    }

    /** Whether track lies in the column straight below sample, 1 to depth blocks down. */
    public static boolean isTrackBelow(BlockPos sample, BlockPos track, int depth) {
        int dy = sample.getY() - track.getY();
        return sample.getX() == track.getX() && sample.getZ() == track.getZ() && dy >= 1 && dy <= depth;
    }

    public static boolean hasRegisteredTrackBelow(Level level, BlockPos pos, int depth) {
        for (int dy = 1; dy <= depth; dy++) {
            if (isBoundRegisteredTrack(level, pos.below(dy))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBoundRegisteredTrack(Level level, BlockPos pos) {
        return stationFor(level, pos) != null;
    }

    /** The named station that binds this track, if any. */
    @Nullable
    public static MetroCloudData.RailStation stationFor(Level level, BlockPos track) {
        for (MetroCloudData.RailStation s : stationsIn(level)) {
            if (s.tracks().contains(track)) {
                return s;
            }
        }
        return null;
    }
}
