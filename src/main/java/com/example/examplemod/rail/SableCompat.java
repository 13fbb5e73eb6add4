package com.example.examplemod.rail;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Where a block entity sits in the world. A physics mod may carry blocks in moving sub-levels; without
 * one, as here, every block entity is in its own level at its own position.
 */
public final class SableCompat {
    private SableCompat() {
    }

    public record TrackSample(@Nullable Level level, BlockPos blockPos, Vec3 exactPos) {
    }

    public static TrackSample trackSample(BlockEntity be) {
        return new TrackSample(be.getLevel(), worldBlockPos(be), worldVec(be));
    }

    @Nullable
    public static Level parentWorldLevel(BlockEntity be) {
        return be.getLevel();
    }

    public static BlockPos worldBlockPos(BlockEntity be) {
        return be.getBlockPos();
    }

    public static Vec3 worldVec(BlockEntity be) {
        return Vec3.atCenterOf(be.getBlockPos());
    }
}
