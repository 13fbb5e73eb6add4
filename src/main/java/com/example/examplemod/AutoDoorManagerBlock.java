/*
 * Block for the Auto Door Manager. Neighbour updates and placement read the redstone signal into
 * its AutoDoorManagerBlockEntity through readPower, and removal forces that entity unpowered. An
 * empty-hand use on the server opens AutoDoorManagerMenu with the entity's bound doors. What
 * setPowered does with the doors lives in the block entity; this class only decides when to call
 * it and with which value. Using a DoorBindWandItem on the block skips the default interaction, so
 * the wand's own useOn handles the click and the menu stays closed.
 */
package com.example.examplemod;

import com.example.examplemod.block.ModEntityBlock;
import com.example.examplemod.block.entity.AutoDoorManagerBlockEntity;
import com.example.examplemod.menu.AutoDoorManagerMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Redstone into the manager opens every bound platform screen door; use opens the list of bound doors. */
public class AutoDoorManagerBlock extends ModEntityBlock {
    /**
     * Built by simpleCodec from the properties-only constructor and returned by codec().
     */
    public static final MapCodec<AutoDoorManagerBlock> CODEC = simpleCodec(AutoDoorManagerBlock::new);

    public AutoDoorManagerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each manager block gets its own entity. That entity holds the bound door list and the
        // powered state that the other methods here read and set.
        return new AutoDoorManagerBlockEntity(pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            BlockPos neighborPos, boolean movedByPiston) {
        // This runs on every neighbour update, not only on signal changes, so setPowered can be
        // called again with an unchanged value.
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        readPower(level, pos);
    }

    /** A manager placed beside a live signal opens its doors at once. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        readPower(level, pos);
    }

    /** Breaking the manager closes its doors. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real block change counts: a state change that keeps this same block leaves the
        // doors alone. The entity has to be looked up before super.onRemove, which is where the
        // block entity is removed.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AutoDoorManagerBlockEntity manager) {
            manager.setPowered(false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static void readPower(Level level, BlockPos pos) {
        // Runs on the server only. hasNeighborSignal is true when any side receives any power, so
        // a strength 1 signal on one face has the same effect as 15.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AutoDoorManagerBlockEntity manager) {
            manager.setPowered(level.hasNeighborSignal(pos));
        }
    }

    /**
     * Any item other than the wand passes to the default block interaction, so useWithoutItem can
     * still open the manager menu.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The wand selects this manager through its own useOn, so the menu must not open first.
        return stack.getItem() instanceof DoorBindWandItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The client only returns SUCCESS so the hand swings. The server does the work, and
        // CONSUME ends the interaction there.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AutoDoorManagerBlockEntity manager) {
            // The provider builds the server menu from the entity's current door list. writeData
            // puts the same position and list into the open packet, so the client menu is built
            // from matching data.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new AutoDoorManagerMenu(id, inv, pos, manager.getDoors()),
                    Component.translatable("block.metrocard.auto_door_manager")),
                    buf -> AutoDoorManagerMenu.writeData(buf, pos, manager.getDoors()));
        }
        return InteractionResult.CONSUME;
    }
}
