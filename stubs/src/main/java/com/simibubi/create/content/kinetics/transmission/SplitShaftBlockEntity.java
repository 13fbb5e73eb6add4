// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's SplitShaftBlockEntity, a block whose two shaft halves may turn differently.
package com.simibubi.create.content.kinetics.transmission;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SplitShaftBlockEntity extends KineticBlockEntity {
    public SplitShaftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Speed factor through the given face while this block is or has a source; 0 passes nothing. */
    public abstract float getRotationSpeedModifier(Direction face);
}
