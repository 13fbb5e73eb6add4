/*
 * Client request to delete one station from a line in the cloud station directory. The codec
 * writes the line and then the station, and reads them back in that order. handle runs on the main
 * thread and accepts only a server player with a CloudStationMenu open. When deleteStation reports
 * success, it sends that player an action-bar message naming the station and broadcasts the line
 * groups.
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

public record DeleteCloudStationPayload(String line, String station) implements CustomPacketPayload {
    public static final Type<DeleteCloudStationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "delete_cloud_station")
    );

    public static final StreamCodec<FriendlyByteBuf, DeleteCloudStationPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.line());
                buf.writeUtf(payload.station());
            },
            buf -> new DeleteCloudStationPayload(buf.readUtf(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DeleteCloudStationPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Requires a server player with a CloudStationMenu open; any other sender is ignored.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof CloudStationMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            if (cloud.deleteStation(payload.line(), payload.station())) {
                player.displayClientMessage(Component.translatable("message.metrocard.cloud_station.station_deleted", payload.station()), true);
                // The broadcast receives the acting player as its second argument, whereas the
                // format handler passes null.
                SyncLineGroupsPayload.broadcast(player.serverLevel(), player);
            }
        });
    }
}
