// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's RotatedPillarKineticBlock, a kinetic block with an AXIS.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Without rotate or mirror overrides, a rotated structure keeps AXIS as it is, unlike Create,
 * which swaps X and Z on quarter turns.
 */
public abstract class RotatedPillarKineticBlock extends KineticBlock {
    public static final EnumProperty<Axis> AXIS = BlockStateProperties.AXIS;

    public RotatedPillarKineticBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Axis.Y));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
        super.createBlockStateDefinition(builder);
    }

    /** The axis of the neighbouring shafts that point at the clicked cell, or null when none or several. */
    public static Axis getPreferredAxis(BlockPlaceContext context) {
        Axis preferred = null;
        for (Direction side : Direction.values()) {
            BlockState state = context.getLevel().getBlockState(context.getClickedPos().relative(side));
            if (state.getBlock() instanceof IRotate rotate
                    && rotate.hasShaftTowards(context.getLevel(), context.getClickedPos().relative(side), state, side.getOpposite())) {
                if (preferred != null && preferred != side.getAxis()) return null;
                preferred = side.getAxis();
            }
        }
        return preferred;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Axis preferred = getPreferredAxis(context);
        if (preferred != null && (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown())) {
            return defaultBlockState().setValue(AXIS, preferred);
        }
        return defaultBlockState().setValue(AXIS, preferred != null
                ? context.getClickedFace().getAxis()
                : context.getNearestLookingDirection().getAxis());
    }

    @Override
    public Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }
}
