// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's IRotate, a block that carries rotation along shafts.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface IRotate {
    boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

    Axis getRotationAxis(BlockState state);
}
