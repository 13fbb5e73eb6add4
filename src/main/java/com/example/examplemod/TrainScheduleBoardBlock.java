/*
 * A block-entity block that holds a TrainSchedule and moves it two ways. Using it with an empty or
 * unrelated hand opens TrainScheduleBoardMenu on the board's schedule. Using a Train Schedule item
 * on a board that has stops overwrites that item's schedule with the board's. The menu gets the
 * board position and MAIN_HAND, and writeData sends the same values so the client builds a
 * matching menu.
 */
package com.example.examplemod;

import com.example.examplemod.block.ModEntityBlock;
import com.example.examplemod.block.entity.TrainScheduleBoardBlockEntity;
import com.example.examplemod.menu.TrainScheduleBoardMenu;
import com.example.examplemod.schedule.TrainSchedule;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Composes a run; use opens the editor, use with a Train Schedule item writes the run onto it. */
public class TrainScheduleBoardBlock extends ModEntityBlock {
    public static final MapCodec<TrainScheduleBoardBlock> CODEC = simpleCodec(TrainScheduleBoardBlock::new);

    public TrainScheduleBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrainScheduleBoardBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A board without stops opens its editor instead of blanking the held schedule.
        if (!(stack.getItem() instanceof TrainScheduleItem)
                || !(level.getBlockEntity(pos) instanceof TrainScheduleBoardBlockEntity board)
                || board.getSchedule().stops().isEmpty()) {
            // Each of the three cases falls through to useWithoutItem, which opens the board's
            // editor.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // setSchedule replaces the held stack's whole custom data with a tag holding only the
            // schedule.
            TrainScheduleItem.setSchedule(stack, board.getSchedule());
            // The message names the run and counts its stops. For example, a five-stop run reports
            // 5.
            player.displayClientMessage(Component.translatable("message.metrocard.train_schedule_board.exported",
                    board.getSchedule().runName(), board.getSchedule().stops().size()), true);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof TrainScheduleBoardBlockEntity board) {
            // The schedule is read once, and the same object feeds both the server menu and the
            // buffer, so both sides open on the same content.
            TrainSchedule schedule = board.getSchedule();
            // A non-null pos with MAIN_HAND marks this as the board's editor.
            // TrainScheduleItem.use passes null and the hand that holds the item instead.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new TrainScheduleBoardMenu(id, inv, pos, InteractionHand.MAIN_HAND, schedule),
                    Component.translatable("block.metrocard.train_schedule_board")),
                    buf -> TrainScheduleBoardMenu.writeData(buf, pos, InteractionHand.MAIN_HAND, schedule));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
