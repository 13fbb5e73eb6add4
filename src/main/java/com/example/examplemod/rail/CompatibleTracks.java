/*
 * Decides whether a block state is a rail track from another mod, then searches around a position
 * for such blocks. isCompatibleTrack tries block tags first, then the block's class hierarchy,
 * then a name heuristic on the registry id. The search methods findNearbyTracks, findTrackInFront
 * and findNearestTrack all rely on that one test. describeTrack formats a found position for
 * display.
 */
package com.example.examplemod.rail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Wykrywanie bloków torów z popularnych modów kolejowych (Create, Simurail, Railways).
 */
public final class CompatibleTracks {

    /**
     * Only blocks whose registry namespace is in this set reach the path-name heuristic.
     */
    private static final Set<String> TRACK_NAMESPACES = Set.of("create", "railway", "railways", "simurail");

    private static final TagKey<Block> CREATE_TRACKS =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "tracks"));
    private static final TagKey<Block> RAILWAY_TRACKS =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("railway", "tracks"));
    private static final TagKey<Block> RAILWAYS_TRACKS =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("railways", "tracks"));

    /**
     * Any path containing one of these fragments is rejected before the track-name patterns are
     * tried.
     */
    private static final Set<String> EXCLUDED_PATH_FRAGMENTS = Set.of(
            "signal", "observer", "station", "portal", "bogey", "carriage", "controls",
            "schedule", "fake_track", "incomplete", "semaphore", "buffer");

    private CompatibleTracks() {
    }

    /**
     * Checks run from cheapest and most explicit to the loose name heuristic, and the first
     * positive result wins.
     */
    public static boolean isCompatibleTrack(BlockState state) {
        if (state.isAir()) {
            return false;
        }
        if (state.is(CREATE_TRACKS) || state.is(RAILWAY_TRACKS) || state.is(RAILWAYS_TRACKS)) {
            return true;
        }
        if (implementsCreateTrackApi(state.getBlock())) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null || !TRACK_NAMESPACES.contains(id.getNamespace())) {
            return false;
        }
        String path = id.getPath().toLowerCase(Locale.ROOT);
        // Exclusions win over the patterns below, so a path such as "track_signal" is rejected
        // even though it starts with "track_".
        for (String fragment : EXCLUDED_PATH_FRAGMENTS) {
            if (path.contains(fragment)) {
                return false;
            }
        }
        // "track", "track_x", "x_track" and "x_track_y" match. "tracks" and "trackbed" do not,
        // because each pattern needs the word "track" bounded by an underscore or by the whole
        // path.
        return path.equals("track")
                || path.startsWith("track_")
                || path.endsWith("_track")
                || path.contains("_track_");
    }

    /**
     * Walks from the concrete class up to, but not including, Object. A FakeTrack name seen at any
     * level before a match returns false. getInterfaces lists only interfaces declared directly on
     * each class, so an interface inherited through another interface is not seen.
     */
    private static boolean implementsCreateTrackApi(Block block) {
        for (Class<?> c = block.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.contains("FakeTrack")) {
                return false;
            }
            if (name.endsWith(".TrackBlock") || name.endsWith("$TrackBlock")) {
                return true;
            }
            for (Class<?> iface : c.getInterfaces()) {
                String in = iface.getName();
                if (in.endsWith(".ITrackBlock") || in.contains(".track.ITrackBlock")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans a box that spans ±radius horizontally and a fixed ±3 vertically. For example, radius 4
     * gives 9×7×9 = 567 lookups, and a negative radius gives an empty list.
     */
    public static List<BlockPos> findNearbyTracks(Level level, BlockPos origin, int horizontalRadius) {
        List<BlockPos> found = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    BlockState tollbState = level.getBlockState(cursor);
                    if (isCompatibleTrack(tollbState)) {
                        long key = cursor.asLong();
                        if (seen.add(key)) {
                            // immutable() is required because the cursor is reused for every cell,
                            // and storing the cursor itself would leave every entry pointing at
                            // the last cell.
                            found.add(cursor.immutable());
                        }
                    }
                }
            }
        }

        // Sorts by squared distance to origin, then keeps at most the 48 closest positions.
        found.sort(Comparator.comparingDouble(pos -> pos.distSqr(origin)));
        return found.size() > 48 ? new ArrayList<>(found.subList(0, 48)) : found;
    }

    @Nullable
    public static BlockPos findTrackInFront(Level level, BlockPos stationPos, Direction facing) {
        // Tries distances 1 to 5 ahead first, then height offsets from −2 up, then sideways
        // offsets, where positive means clockwise of facing. It returns the first hit in that
        // order, which is not always the Euclidean nearest.
        for (int dist = 1; dist <= 5; dist++) {
            for (int y = -2; y <= 2; y++) {
                for (int side = -2; side <= 2; side++) {
                    BlockPos p = stationPos.relative(facing, dist).above(y).relative(facing.getClockWise(), side);
                    if (isCompatibleTrack(level.getBlockState(p))) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static BlockPos findNearestTrack(Level level, BlockPos origin, int radius) {
        List<BlockPos> nearby = findNearbyTracks(level, origin, radius);
        // Inherits the 48-entry cap and distance ordering from findNearbyTracks, so the first
        // element is the closest hit.
        return nearby.isEmpty() ? null : nearby.getFirst();
    }

    public static String describeTrack(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Falls back to the block's simple class name when the registry has no key for it.
        String name = id != null ? id.toString() : state.getBlock().getClass().getSimpleName();
        return name + " @ " + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
