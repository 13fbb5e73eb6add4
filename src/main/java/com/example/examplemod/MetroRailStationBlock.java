/*
 * Station block whose entity is tied to a track. When placed on the server, it binds whatever
 * MetroRailStationBlockEntity.findTrack returns for its position. Its entity ticks only on the
 * server through createTickerHelper, and an empty-hand use on the server opens
 * MetroRailStationMenu for that entity. MetroRailStationBlockItem can bind a chosen track after
 * placement, and that happens after setPlacedBy has run.
 */
package com.example.examplemod;

import com.example.examplemod.block.PoweredEntityBlock;
import com.example.examplemod.block.entity.MetroRailStationBlockEntity;
import com.example.examplemod.menu.MetroRailStationMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A named station of a rail line, bound to the nearest track. Use opens its naming screen; it gives
 * redstone while a train stands at its track. Breaking it leaves its directory entry for a purge.
 */
public class MetroRailStationBlock extends PoweredEntityBlock {
    /**
     * Built by simpleCodec from the properties-only constructor.
     */
    public static final MapCodec<MetroRailStationBlock> CODEC = simpleCodec(MetroRailStationBlock::new);

    public MetroRailStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The search result is bound here even when the block item goes on to bind the clicked
        // track. The item's bind runs after super.place returns, so it has the last word.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MetroRailStationBlockEntity be) {
            be.bindTrack(MetroRailStationBlockEntity.findTrack(level, pos));
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MetroRailStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when type matches the METRO_RAIL_STATION type,
        // and null otherwise.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.METRO_RAIL_STATION.get(), MetroRailStationBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The menu opens only on the server and only when the entity exists. The client returns
        // SUCCESS so the hand swings.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MetroRailStationBlockEntity be) {
            MetroRailStationMenu.open(serverPlayer, be);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
