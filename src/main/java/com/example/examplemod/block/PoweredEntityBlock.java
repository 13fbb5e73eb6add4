/*
 * Base for entity blocks whose redstone output mirrors the POWERED state: subclasses' block
 * entities set it, and getSignal reads it.
 */
package com.example.examplemod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** An entity block whose block entity sets POWERED; while it is set the block gives 15 to every side. */
public abstract class PoweredEntityBlock extends ModEntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    protected PoweredEntityBlock(Properties properties) {
        super(properties);
        // The block starts unpowered.
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // A subclass that overrides this must call super, or POWERED is missing and the
        // constructor's setValue fails.
        builder.add(POWERED);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Marking the block as a source lets redstone connect to it and ask for its signal.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The signal ignores direction, so all six faces give the same value.
        return state.getValue(POWERED) ? 15 : 0;
    }
}
