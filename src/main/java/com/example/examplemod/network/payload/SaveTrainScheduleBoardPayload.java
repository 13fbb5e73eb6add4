/*
 * Server-side save of a train schedule onto a Train Schedule Board block. On the wire, the block
 * position comes first, followed by the schedule in TrainSchedule's own write and read form. The
 * handler stores the schedule on the board's block entity only when the player's open
 * TrainScheduleBoardMenu was opened for that same position, then reports the number of stops.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.TrainScheduleBoardBlockEntity;
import com.example.examplemod.menu.TrainScheduleBoardMenu;
import com.example.examplemod.schedule.TrainSchedule;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Saves the run composed on a Train Schedule Board. */
public record SaveTrainScheduleBoardPayload(BlockPos pos, TrainSchedule schedule) implements CustomPacketPayload {
    public static final Type<SaveTrainScheduleBoardPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_train_schedule_board")
    );

    public static final StreamCodec<FriendlyByteBuf, SaveTrainScheduleBoardPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos());
                payload.schedule().write(buf);
            },
            buf -> new SaveTrainScheduleBoardPayload(buf.readBlockPos(), TrainSchedule.read(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveTrainScheduleBoardPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof TrainScheduleBoardMenu menu
                    && payload.pos().equals(menu.getPos())
                    && player.level().getBlockEntity(payload.pos()) instanceof TrainScheduleBoardBlockEntity board) {
                board.setSchedule(payload.schedule());
                // The stop count comes from the payload's schedule, not from the board after
                // saving.
                player.displayClientMessage(Component.translatable("message.metrocard.train_schedule.saved",
                        payload.schedule().stops().size()), true);
            }
        });
    }
}
