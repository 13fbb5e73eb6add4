/*
 * Item that links an Auto Gearbox to a Track Seeker. Clicking a seeker stores its dimension and
 * position on the stack through AutoGearboxLogic.saveBind and BindToolItem.select. A later click
 * on any block entity implementing AutoGearboxBindable reads that selection back with loadBind and
 * calls bindSeeker. It then removes the stack's custom data, so each seeker selection binds one
 * gearbox. A sneak-click on a block clears the stack and, if that block is bindable, also clears
 * its existing binding.
 */
package com.example.examplemod;

import com.example.examplemod.block.entity.TrackSeekerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Binds an Auto Gearbox to a Track Seeker: right-click the seeker, then the gearbox. The pending
 * seeker is kept on the stack; sneak-use cancels it, and on a gearbox also clears that gearbox's binding.
 */
public class AutomationConnectorItem extends BindToolItem {
    public AutomationConnectorItem(Properties properties) {
        super(properties, "message.metrocard.connector.cancelled");
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // The client only answers SUCCESS; all changes happen on the server. A use with no player
        // does nothing.
        if (level.isClientSide || player == null) {
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            // Sneaking is checked before anything else, so a sneak-click on a seeker cancels the
            // selection instead of making one.
            if (level.getBlockEntity(context.getClickedPos()) instanceof AutoGearboxBindable gearbox) gearbox.clearBind();
            clear(stack, player);
            return InteractionResult.CONSUME;
        }
        BlockPos pos = context.getClickedPos();
        BlockEntity be = level.getBlockEntity(pos);
        // Seekers are checked before AutoGearboxBindable, so a block entity that is both is
        // treated as a seeker.
        if (be instanceof TrackSeekerBlockEntity) {
            CompoundTag tag = new CompoundTag();
            // A fresh tag replaces the whole selection, so selecting a second seeker overwrites
            // the first.
            AutoGearboxLogic.saveBind(tag, level.dimension(), pos);
            return select(stack, player, tag, "message.metrocard.connector.seeker_selected", pos);
        }
        if (be instanceof AutoGearboxBindable gearbox) {
            // A stack with no stored selection loads as unbound. The player then gets the
            // no_seeker message and the use returns FAIL.
            AutoGearboxLogic.BindData bind = AutoGearboxLogic.loadBind(selection(stack));
            if (!bind.isBound()) {
                player.displayClientMessage(Component.translatable("message.metrocard.connector.no_seeker"), true);
                return InteractionResult.FAIL;
            }
            gearbox.bindSeeker(bind.dim(), bind.pos());
            // Removes the whole custom data component, and unlike clear() it shows no cancel
            // message; the bound message follows instead.
            stack.remove(DataComponents.CUSTOM_DATA);
            tell(player, "message.metrocard.connector.bound", bind.pos());
            return InteractionResult.CONSUME;
        }
        // Blocks that are neither a seeker nor a bindable gearbox are left to the default
        // handling.
        return InteractionResult.PASS;
    }
}
