/*
 * Base for blocks that turn toward the player who places them and take their outline from a
 * per-facing shape array. The subclass passes its shapes to the constructor, and getShape picks
 * the entry for the state's FACING through BlockShapes.facing. The default state faces NORTH until
 * placement sets FACING.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block that faces the player who placed it, with one shape per horizontal facing. */
public abstract class ModFacingBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * The array is kept as passed in. BlockShapes.facing decides which entry a facing selects.
     */
    private final VoxelShape[] shapes;

    protected ModFacingBlock(Properties properties, VoxelShape[] byFacing) {
        super(properties);
        this.shapes = byFacing;
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Declared abstract again so each subclass supplies its own codec, as RegisterTerminalBlock
     * and UserManageToolBlock do.
     */
    @Override
    protected abstract MapCodec<? extends ModFacingBlock> codec();

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is the opposite of the placer's look direction. A player looking north places
        // a block whose FACING is south, pointing back at them.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BlockShapes.facing(shapes, state.getValue(FACING));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the constructor and getStateForPlacement could not
        // set it on the state.
        builder.add(FACING);
    }
}
