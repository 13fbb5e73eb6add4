/*
 * Server-side change of one side face's mode on a Track Seeker. The handler acts only when the
 * player's open TrackSeekerMenu is for the payload's position and a TrackSeekerBlockEntity is
 * there. It passes the side and mode straight to the block entity, and no message is sent either
 * way.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.FaceIoMode;
import com.example.examplemod.block.SeekerSide;
import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.menu.TrackSeekerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets one side face of a Track Seeker to output, input or off. */
public record SetTrackSeekerFacePayload(BlockPos pos, SeekerSide side, FaceIoMode mode) implements CustomPacketPayload {
    public static final Type<SetTrackSeekerFacePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "set_track_seeker_face")
    );

    public static final StreamCodec<FriendlyByteBuf, SetTrackSeekerFacePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos());
                // Both enums go over the wire by ordinal, so client and server must share the same
                // constant order in SeekerSide and FaceIoMode.
                buf.writeEnum(payload.side());
                buf.writeEnum(payload.mode());
            },
            buf -> new SetTrackSeekerFacePayload(buf.readBlockPos(), buf.readEnum(SeekerSide.class), buf.readEnum(FaceIoMode.class))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetTrackSeekerFacePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The position and block checks keep a client from changing faces on any seeker except
            // the one its menu shows.
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof TrackSeekerMenu menu
                    && menu.getPos().equals(payload.pos())
                    && player.level().getBlockEntity(payload.pos()) instanceof TrackSeekerBlockEntity seeker) {
                seeker.setFaceMode(payload.side(), payload.mode());
            }
        });
    }
}
