/*
 * Stores a TrainSchedule on an item stack under one key of its CUSTOM_DATA and shows it in the
 * tooltip. getSchedule and setSchedule convert between the stack and TrainSchedule, and the board
 * block writes through setSchedule. use reads the schedule and opens TrainScheduleBoardMenu with a
 * null position and the hand holding the item. The tooltip lists the run, the line and each stop's
 * dwell time.
 */
package com.example.examplemod;

import com.example.examplemod.menu.TrainScheduleBoardMenu;
import com.example.examplemod.schedule.TrainSchedule;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** A Train Schedule kept in the stack's CUSTOM_DATA; using it opens the schedule editor on it. */
public class TrainScheduleItem extends Item {
    private static final String KEY = "schedule";

    public TrainScheduleItem(Properties properties) {
        super(properties);
    }

    /** The stack's schedule; an empty one for a blank stack or any other item. */
    public static TrainSchedule getSchedule(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag reads from a copy, so getSchedule never changes the stack. A stack without the
        // component reads as an empty tag.
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        return tag.contains(KEY) ? TrainSchedule.load(tag.getCompound(KEY)) : new TrainSchedule();
    }

    public static void setSchedule(ItemStack stack, TrainSchedule schedule) {
        // A new tag is built on each call, so any other keys in the stack's custom data are lost
        // when the schedule is written.
        CompoundTag tag = new CompoundTag();
        tag.put(KEY, schedule.save());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            TrainSchedule schedule = getSchedule(stack);
            // The position is null because this editor is tied to the held hand, not to a board
            // block.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new TrainScheduleBoardMenu(id, inv, null, hand, schedule),
                    Component.translatable("item.metrocard.train_schedule")),
                    buf -> TrainScheduleBoardMenu.writeData(buf, null, hand, schedule));
        }
        // Both sides report success and keep the stack in hand. The menu opens only on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        TrainSchedule schedule = getSchedule(stack);
        // A schedule with no stops shows one line and skips the run and stop lines.
        if (schedule.stops().isEmpty()) {
            tooltip.add(Component.translatable("item.metrocard.train_schedule.empty"));
            return;
        }
        tooltip.add(Component.translatable("item.metrocard.train_schedule.line", schedule.runName(), schedule.lineName()));
        for (TrainSchedule.Stop stop : schedule.stops()) {
            // One line per stop, in the schedule's stored order.
            tooltip.add(Component.translatable("item.metrocard.train_schedule.stop", stop.station(), stop.dwellSeconds()));
        }
    }
}
