/*
 * Holds a TrainSchedule for editing together with the hand used and, when opened from a block,
 * that block's position. writeData puts the optional position, the hand and the schedule into the
 * opening buffer in the order the buffer constructor reads them. The suggestion list starts empty
 * and is replaced through setSuggestions. stillValid switches between an item-in-hand check and
 * the block check depending on whether pos is null.
 */
package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;
import com.example.examplemod.TrainScheduleItem;
import com.example.examplemod.schedule.TrainSchedule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Edits a schedule: the one on a Train Schedule Board (pos set) or on the Train Schedule item in the
 * player's hand (pos null). Holds the station names the server suggests for the schedule's line.
 */
public class TrainScheduleBoardMenu extends BlockMenu {
    private final InteractionHand hand;
    private final TrainSchedule schedule;
    private List<String> suggestions = List.of();

    public TrainScheduleBoardMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Read order mirrors writeData: presence flag, optional position, hand, then the schedule.
        this(id, inv, buf.readBoolean() ? buf.readBlockPos() : null, buf.readEnum(InteractionHand.class),
                TrainSchedule.read(buf));
    }

    public TrainScheduleBoardMenu(int id, Inventory inv, @Nullable BlockPos pos, InteractionHand hand, TrainSchedule schedule) {
        super(ModMenus.TRAIN_SCHEDULE_BOARD.get(), id, pos, ModBlocks.TRAIN_SCHEDULE_BOARD.get());
        this.hand = hand;
        this.schedule = schedule;
    }

    public static void writeData(FriendlyByteBuf buf, @Nullable BlockPos pos, InteractionHand hand, TrainSchedule schedule) {
        buf.writeBoolean(pos != null);
        if (pos != null) {
            buf.writeBlockPos(pos);
        }
        buf.writeEnum(hand);
        schedule.write(buf);
    }

    public InteractionHand getHand() {
        return hand;
    }

    public TrainSchedule getSchedule() {
        return schedule;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<String> suggestions) {
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list don't
        // show here, and it throws on a null element.
        this.suggestions = List.copyOf(suggestions);
    }

    @Override
    public boolean stillValid(Player player) {
        // With no position, the menu stays open only while the recorded hand still holds a
        // TrainScheduleItem; otherwise the parent's block check applies.
        return pos == null
                ? player.getItemInHand(hand).getItem() instanceof TrainScheduleItem
                : super.stillValid(player);
    }
}
