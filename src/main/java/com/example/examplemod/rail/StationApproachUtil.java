package com.example.examplemod.rail;

import com.example.examplemod.block.entity.MetroRailStationBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A station's arrival arrow: the heading trains must have when they pull in at its track. A station
 * without one accepts trains from either side.
 */
public final class StationApproachUtil {
    private StationApproachUtil() {
    }

    /** The arrival heading of the station bound to this track; null without one or when unloaded. */
    @Nullable
    private static Direction arrival(Level level, BlockPos station) {
        MetroCloudData.RailStation entry = RegisteredStationTracks.stationFor(level, station);
        return entry != null && level.isLoaded(entry.pos())
                && level.getBlockEntity(entry.pos()) instanceof MetroRailStationBlockEntity be ? be.getArrival() : null;
    }

    /** How far the move from -> to goes along the heading; 0 when it crosses it. */
    private static int along(Direction heading, BlockPos from, BlockPos to) {
        return (to.getX() - from.getX()) * heading.getStepX() + (to.getZ() - from.getZ()) * heading.getStepZ();
    }

    public static boolean hasApproachConstraint(Level level, BlockPos station) {
        return arrival(level, station) != null;
    }

    public static boolean isValidApproach(Level level, BlockPos station, BlockPos from) {
        Direction heading = arrival(level, station);
        return heading == null || along(heading, from, station) > 0;
    }

    public static boolean isClearlyAgainst(Level level, BlockPos station, BlockPos from) {
        Direction heading = arrival(level, station);
        return heading != null && along(heading, from, station) < 0;
    }

    /** Whether the walked path's last step into reach runs against the station's arrow. */
    public static boolean pathApproachesAgainst(Level level, BlockPos start, BlockPos reach, Map<Long, Long> parent, BlockPos station) {
        Direction heading = arrival(level, station);
        Long prev = parent.get(reach.asLong());
        BlockPos from = prev == null ? start : BlockPos.of(prev);
        return heading != null && along(heading, from, reach) < 0;
    }
}
