/*
 * Opens the recharge screen for a metro card's account when the card is used on this block. The
 * server looks the card up in MetroCloudData. An unknown card gets a status-bar message and
 * nothing opens. A found account goes to RechargeMenu.open, which carries its number, name and
 * balance to the client.
 */
package com.example.examplemod;

import com.example.examplemod.cloud.MetroCloudData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Right-click with a registered metro card to top it up; anything else does not open it. */
public class RechargeBlock extends Block {
    public RechargeBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Any other held item, including an empty hand, falls through to the block's default
        // interaction instead of being handled here.
        if (!(stack.getItem() instanceof MetroCardItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The lookup and the menu run only on the server. The client returns sidedSuccess like the
        // server does, but it opens nothing itself.
        if (player instanceof ServerPlayer serverPlayer) {
            MetroCloudData.Account account = MetroCloudData.get(serverPlayer.serverLevel()).findAccount(stack);
            if (account == null) {
                player.displayClientMessage(Component.translatable("message.metrocard.recharge.unregistered"), true);
                // CONSUME ends the interaction for an unregistered card without opening a menu.
                return ItemInteractionResult.CONSUME;
            }
            RechargeMenu.open(serverPlayer, pos, account);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
