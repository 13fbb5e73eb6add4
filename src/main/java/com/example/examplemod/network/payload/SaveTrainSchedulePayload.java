/*
 * Server-side save of a schedule into the Train Schedule item a player is holding. It uses the
 * same TrainScheduleBoardMenu as the board block. The handler accepts only a menu that has no
 * block position and was opened for the same hand the payload names. It then writes the schedule
 * into the stack in that hand and reports the stop count.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.TrainScheduleItem;
import com.example.examplemod.menu.TrainScheduleBoardMenu;
import com.example.examplemod.schedule.TrainSchedule;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Saves a schedule edited from the Train Schedule item in the player's hand. */
public record SaveTrainSchedulePayload(InteractionHand hand, TrainSchedule schedule) implements CustomPacketPayload {
    public static final Type<SaveTrainSchedulePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_train_schedule")
    );

    public static final StreamCodec<FriendlyByteBuf, SaveTrainSchedulePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // writeEnum stores the hand by ordinal, and the decoder reads it back with
                // readEnum before the schedule, matching this order.
                buf.writeEnum(payload.hand());
                payload.schedule().write(buf);
            },
            buf -> new SaveTrainSchedulePayload(buf.readEnum(InteractionHand.class), TrainSchedule.read(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveTrainSchedulePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof TrainScheduleBoardMenu menu)
                    || menu.getPos() != null || menu.getHand() != payload.hand()) {
                return;
            }
            ItemStack stack = player.getItemInHand(payload.hand());
            // If that hand no longer holds a Train Schedule item, nothing is saved and no message
            // is sent.
            if (stack.getItem() instanceof TrainScheduleItem) {
                TrainScheduleItem.setSchedule(stack, payload.schedule());
                player.displayClientMessage(Component.translatable("message.metrocard.train_schedule.saved",
                        payload.schedule().stops().size()), true);
            }
        });
    }
}
