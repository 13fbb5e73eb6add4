/*
 * Supplies the Create-dependent Auto Gearbox block, a pillar whose AXIS property sets both its
 * rotation axis and the faces that take shafts. It is tied to KineticAutoGearboxBlockEntity
 * through IBE. It always reports itself as a redstone source and asks that block entity for the
 * strength on each signal query, so the entity owns the output level and the block keeps no state
 * of its own.
 */
package com.example.examplemod.createcompat;

import com.example.examplemod.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The Auto Gearbox with Create: a shaft-axis kinetic block; redstone while reverse-braking. */
public class KineticAutoGearboxBlock extends RotatedPillarKineticBlock implements IBE<KineticAutoGearboxBlockEntity> {
    public KineticAutoGearboxBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the two faces on the block's axis connect: with AXIS set to X, EAST and WEST take
        // shafts and UP does not.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Class<KineticAutoGearboxBlockEntity> getBlockEntityClass() {
        return KineticAutoGearboxBlockEntity.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public BlockEntityType<? extends KineticAutoGearboxBlockEntity> getBlockEntityType() {
        // The cast relies on AUTO_GEARBOX holding a type built for KineticAutoGearboxBlockEntity,
        // as KineticAutoGearboxBootstrap.createBlockEntityType does.
        return (BlockEntityType<? extends KineticAutoGearboxBlockEntity>) ModBlockEntities.AUTO_GEARBOX.get();
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Gives 0 while the block entity is missing or of another class.
        return level.getBlockEntity(pos) instanceof KineticAutoGearboxBlockEntity gearbox ? gearbox.getOutputSignal() : 0;
    }
}
