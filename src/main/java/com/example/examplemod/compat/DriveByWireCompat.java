package com.example.examplemod.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Redstone as seen through a wiring mod when one is loaded. Without it, as here, signals are plain
 * vanilla redstone and there is no wire network to push a source into.
 */
public final class DriveByWireCompat {
    private DriveByWireCompat() {
    }

    /** Whether the block at neighbour sends power in direction dir (pointing from the asker to it). */
    public static boolean hasSignal(Level level, BlockPos neighbour, Direction dir) {
        return level.getSignal(neighbour, dir) > 0;
    }

    public static void pushWorldSource(Level level, BlockPos pos) {
    }

    public static void pushWorldSource(Level level, BlockPos pos, int power) {
    }
}
