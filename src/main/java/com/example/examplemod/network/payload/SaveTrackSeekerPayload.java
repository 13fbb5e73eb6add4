/*
 * Server-side save of the line name a Track Seeker uses. The handler acts only when the player's
 * open TrackSeekerMenu belongs to the payload's position and a TrackSeekerBlockEntity stands
 * there. It then stores the line on that block entity and reports the stored value on the action
 * bar. Any failed check drops the request without a message.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.menu.TrackSeekerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Saves the line a Track Seeker searches on when its schedule names none. */
public record SaveTrackSeekerPayload(BlockPos pos, String lineName) implements CustomPacketPayload {
    public static final Type<SaveTrackSeekerPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_track_seeker")
    );

    public static final StreamCodec<FriendlyByteBuf, SaveTrackSeekerPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Position comes first and line second, which is the order the decoder reads them
                // back.
                buf.writeBlockPos(payload.pos());
                buf.writeUtf(payload.lineName());
            },
            buf -> new SaveTrackSeekerPayload(buf.readBlockPos(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveTrackSeekerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof TrackSeekerMenu menu
                    && menu.getPos().equals(payload.pos())
                    && player.level().getBlockEntity(payload.pos()) instanceof TrackSeekerBlockEntity seeker) {
                seeker.setLineName(payload.lineName());
                // The message uses the line as the block entity returns it after saving, not the
                // raw payload text.
                player.displayClientMessage(Component.translatable("message.metrocard.track_seeker.saved",
                        seeker.getLineName()), true);
            }
        });
    }
}
