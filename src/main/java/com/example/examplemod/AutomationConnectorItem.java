package com.example.examplemod;

import com.example.examplemod.block.entity.TrackSeekerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Binds an Auto Gearbox to a Track Seeker: right-click the seeker, then the gearbox. The pending
 * seeker is kept on the stack; sneak-use cancels it.
 */
public class AutomationConnectorItem extends Item {
    public AutomationConnectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        if (level.isClientSide || player == null) {
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            cancel(stack, player);
            return InteractionResult.CONSUME;
        }
        BlockPos pos = context.getClickedPos();
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof TrackSeekerBlockEntity) {
            CompoundTag tag = new CompoundTag();
            AutoGearboxLogic.saveBind(tag, level.dimension(), pos);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.displayClientMessage(Component.translatable("message.metrocard.connector.seeker_selected",
                    pos.getX(), pos.getY(), pos.getZ()), true);
            return InteractionResult.CONSUME;
        }
        if (be instanceof AutoGearboxBindable gearbox) {
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            AutoGearboxLogic.BindData bind = AutoGearboxLogic.loadBind(data != null ? data.copyTag() : new CompoundTag());
            if (!bind.isBound()) {
                player.displayClientMessage(Component.translatable("message.metrocard.connector.no_seeker"), true);
                return InteractionResult.FAIL;
            }
            gearbox.bindSeeker(bind.dim(), bind.pos());
            stack.remove(DataComponents.CUSTOM_DATA);
            player.displayClientMessage(Component.translatable("message.metrocard.connector.bound",
                    bind.pos().getX(), bind.pos().getY(), bind.pos().getZ()), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            cancel(stack, player);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static void cancel(ItemStack stack, Player player) {
        stack.remove(DataComponents.CUSTOM_DATA);
        player.displayClientMessage(Component.translatable("message.metrocard.connector.cancelled"), true);
    }
}
