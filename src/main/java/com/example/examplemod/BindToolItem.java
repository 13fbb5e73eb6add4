/*
 * Base class for the binding tools. Subclasses store their selection as the stack's CUSTOM_DATA
 * tag with select, read a copy of it with selection, report positions with tell, and drop it with
 * clear. use handles a sneak right-click in the air: it clears the selection on the server and
 * otherwise passes, so a normal use goes on as usual. clearedKey is the translation key each
 * subclass passes for its cancel message.
 */
package com.example.examplemod;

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
import net.minecraft.world.level.Level;

/** A tool that keeps a selected block on its stack until it binds another to it; sneak-use in the air clears it. */
public abstract class BindToolItem extends Item {
    /**
     * Translation key shown in the action bar when clear runs.
     */
    private final String clearedKey;

    protected BindToolItem(Properties properties, String clearedKey) {
        super(properties);
        this.clearedKey = clearedKey;
    }

    /** Keeps tag as the selection and tells the player the block at pos is selected. */
    protected static InteractionResult select(ItemStack stack, Player player, CompoundTag tag, String key, BlockPos pos) {
        // Replaces the whole custom data component, not just the subclass's keys.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        tell(player, key, pos);
        return InteractionResult.CONSUME;
    }

    protected static CompoundTag selection(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy, so edits to it do not change the stack until they are stored again with
        // select. A stack with no data gives an empty tag.
        return data != null ? data.copyTag() : new CompoundTag();
    }

    protected static void tell(Player player, String key, BlockPos pos) {
        // Passes x, y and z as the three translation arguments. true sends the message to the
        // action bar instead of chat.
        player.displayClientMessage(Component.translatable(key, pos.getX(), pos.getY(), pos.getZ()), true);
    }

    protected void clear(ItemStack stack, Player player) {
        stack.remove(DataComponents.CUSTOM_DATA);
        player.displayClientMessage(Component.translatable(clearedKey), true);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking the use passes and the stack is untouched.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            clear(stack, player);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
