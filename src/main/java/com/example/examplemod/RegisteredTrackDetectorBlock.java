/*
 * A powered block whose redstone output follows its block entity. Each placed block gets a
 * RegisteredTrackDetectorBlockEntity, and only the server ticks it through serverTick. The client
 * gets no ticker, so any change the client sees has to arrive from the server side. The codec
 * rebuilds the block from its properties alone.
 */
package com.example.examplemod;

import com.example.examplemod.block.PoweredEntityBlock;
import com.example.examplemod.block.entity.RegisteredTrackDetectorBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Gives redstone while a registered station track lies below it; its block entity decides POWERED. */
public class RegisteredTrackDetectorBlock extends PoweredEntityBlock {
    public static final MapCodec<RegisteredTrackDetectorBlock> CODEC = simpleCodec(RegisteredTrackDetectorBlock::new);

    public RegisteredTrackDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RegisteredTrackDetectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper gives a ticker only when type is the registered detector type. The
        // ticker therefore attaches only to this block's own entity, never to a mismatched one.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.REGISTERED_TRACK_DETECTOR.get(), RegisteredTrackDetectorBlockEntity::serverTick);
    }
}
