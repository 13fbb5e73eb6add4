/*
 * Client request to delete a line group from the cloud station directory. The codec carries only
 * the line name. handle runs its work on the main thread through enqueueWork and acts only for a
 * server player with a CloudStationMenu open. When the deletion succeeds, it messages that player
 * and broadcasts the updated line groups.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.CloudStationMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DeleteCloudLineGroupPayload(String line) implements CustomPacketPayload {
    public static final Type<DeleteCloudLineGroupPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "delete_cloud_line_group")
    );

    public static final StreamCodec<FriendlyByteBuf, DeleteCloudLineGroupPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.line()),
            buf -> new DeleteCloudLineGroupPayload(buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DeleteCloudLineGroupPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The packet is ignored unless the sender is a server player whose open menu is a
            // CloudStationMenu.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof CloudStationMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            // The message and broadcast follow only a true result, so a false one gets no reply.
            if (cloud.deleteLineGroup(payload.line())) {
                player.displayClientMessage(Component.translatable("message.metrocard.cloud_station.group_deleted", payload.line()), true);
                SyncLineGroupsPayload.broadcast(player.serverLevel(), player);
            }
        });
    }
}
