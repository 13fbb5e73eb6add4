/*
 * Auto Gearbox block, used when Create is absent. Its entity ticks on the server through
 * AutoGearboxBlockEntity.serverTick, and the entity also supplies the block's redstone output. The
 * block reports itself as a signal source and returns gearbox.getOutputSignal() for every
 * direction, or 0 when the entity is missing. defaultProperties supplies the strength and metal
 * sound for registering it.
 */
package com.example.examplemod;

import com.example.examplemod.block.ModEntityBlock;
import com.example.examplemod.block.entity.AutoGearboxBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The Auto Gearbox when Create is absent: a planner block with a reverse-brake redstone output. */
public class AutoGearboxBlock extends ModEntityBlock {
    public static final MapCodec<AutoGearboxBlock> CODEC = simpleCodec(AutoGearboxBlock::new);

    public AutoGearboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static BlockBehaviour.Properties defaultProperties() {
        // Strength 2.0 sets both hardness and blast resistance to 2.0.
        return BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AutoGearboxBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Gives no ticker on the client. On the server the lambda checks the entity with
        // instanceof instead of using createTickerHelper, so it ticks any AutoGearboxBlockEntity
        // whatever type is passed in.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof AutoGearboxBlockEntity gearbox) {
                AutoGearboxBlockEntity.serverTick(l, p, s, gearbox);
            }
        };
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Every state counts as a redstone source, so neighbours ask getSignal for this block's
        // output.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored, so all faces give the same strength. A missing or different
        // entity gives 0.
        return level.getBlockEntity(pos) instanceof AutoGearboxBlockEntity gearbox ? gearbox.getOutputSignal() : 0;
    }
}
