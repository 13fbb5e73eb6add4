// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's TrackNodeLocation, a track node on the half-block grid.
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.track.BezierConnection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TrackNodeLocation extends Vec3i {
    public ResourceKey<Level> dimension;

    public TrackNodeLocation(Vec3 vec) {
        this(vec.x, vec.y, vec.z);
    }

    public TrackNodeLocation(double x, double y, double z) {
        super((int) Math.round(x * 2), Mth.floor(y) * 2, (int) Math.round(z * 2));
    }

    public TrackNodeLocation in(Level level) {
        return in(level.dimension());
    }

    public TrackNodeLocation in(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        return this;
    }

    public Vec3 getLocation() {
        return new Vec3(getX() / 2.0, getY() / 2.0, getZ() / 2.0);
    }

    /** The blocks an eighth of a block around this node touches. */
    public Collection<BlockPos> allAdjacent() {
        Set<BlockPos> set = new HashSet<>();
        Vec3 vec = getLocation();
        double step = 1 / 8.0;
        for (int x : new int[] {1, -1})
            for (int y : new int[] {1, -1})
                for (int z : new int[] {1, -1})
                    set.add(BlockPos.containing(vec.add(x * step, y * step, z * step)));
        return set;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackNodeLocation other && super.equals(o) && Objects.equals(dimension, other.dimension);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(dimension);
    }

    /**
     * Carries only a turn and a direction, while Create's DiscoveredLocation also records a normal
     * and the track material on each side.
     */
    public static class DiscoveredLocation extends TrackNodeLocation {
        @Nullable private BezierConnection turn;
        @Nullable private Vec3 direction;

        public DiscoveredLocation(ResourceKey<Level> dimension, Vec3 vec) {
            super(vec);
            in(dimension);
        }

        public DiscoveredLocation viaTurn(@Nullable BezierConnection turn) {
            this.turn = turn;
            return this;
        }

        public DiscoveredLocation withDirection(@Nullable Vec3 direction) {
            this.direction = direction == null ? null : direction.normalize();
            return this;
        }

        public boolean connectedViaTurn() {
            return turn != null;
        }

        @Nullable
        public BezierConnection getTurn() {
            return turn;
        }

        @Nullable
        public Vec3 getDirection() {
            return direction;
        }
    }
}
