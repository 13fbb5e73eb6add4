// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's ITrackBlock, track axes and the walk to connected track ends.
package com.simibubi.create.content.trains.track;

import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.content.trains.graph.TrackNodeLocation.DiscoveredLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface ITrackBlock {
    List<Vec3> getTrackAxes(BlockGetter world, BlockPos pos, BlockState state);

    /**
     * Always 0 in this stub, while Create gives 0.5 for a sloped piece; the two shapes defined
     * here are both flat.
     */
    default double getElevationAtCenter(BlockGetter world, BlockPos pos, BlockState state) {
        return 0;
    }

    /** Track ends reachable from the given node, gathered from the track blocks around it. */
    static Collection<DiscoveredLocation> walkConnectedTracks(BlockGetter world, TrackNodeLocation location, boolean linear) {
        // Reads blocks from the given world as it is, while Create first switches to the level of
        // the node's dimension when handed a server level.
        List<DiscoveredLocation> list = new ArrayList<>();
        for (BlockPos pos : location.allAdjacent()) {
            BlockState state = world.getBlockState(pos);
            if (state.getBlock() instanceof ITrackBlock track) list.addAll(track.getConnected(world, pos, state, linear, location));
        }
        return list;
    }

    /** The two ends of each axis; with connectedTo given, only when it is one of them, and then the other. */
    default Collection<DiscoveredLocation> getConnected(BlockGetter world, BlockPos pos, BlockState state, boolean linear,
            @Nullable TrackNodeLocation connectedTo) {
        Vec3 center = Vec3.atBottomCenterOf(pos).add(0, getElevationAtCenter(world, pos, state), 0);
        List<DiscoveredLocation> list = new ArrayList<>();
        for (Vec3 axis : getTrackAxes(world, pos, state)) {
            addToListIfConnected(connectedTo, list, b -> axis.scale(b ? 0.5 : -0.5).add(center), axis, null, dimensionOf(world));
        }
        return list;
    }

    static void addToListIfConnected(@Nullable TrackNodeLocation fromEnd, Collection<DiscoveredLocation> list,
            Function<Boolean, Vec3> ends, @Nullable Vec3 axis, @Nullable BezierConnection viaTurn, ResourceKey<Level> dimension) {
        DiscoveredLocation first = new DiscoveredLocation(dimension, ends.apply(true)).viaTurn(viaTurn).withDirection(axis);
        DiscoveredLocation second = new DiscoveredLocation(dimension, ends.apply(false)).viaTurn(viaTurn)
                .withDirection(axis == null ? null : axis.scale(-1));
        boolean skipFirst = false;
        boolean skipSecond = false;
        if (fromEnd != null) {
            skipFirst = first.equals(fromEnd);
            skipSecond = second.equals(fromEnd);
            // Not reachable from this end.
            if (!skipFirst && !skipSecond) return;
        }
        if (!skipFirst) list.add(first);
        if (!skipSecond) list.add(second);
    }

    static ResourceKey<Level> dimensionOf(BlockGetter world) {
        return world instanceof Level level ? level.dimension() : Level.OVERWORLD;
    }
}
