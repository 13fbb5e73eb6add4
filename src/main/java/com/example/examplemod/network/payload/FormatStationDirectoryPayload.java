/*
 * Client request with no data that formats the whole cloud station directory. handle runs on the
 * main thread and acts only for a server player with a CloudStationMenu open. It calls
 * formatStationDirectory, tells that player, and then broadcasts the line groups.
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

public record FormatStationDirectoryPayload() implements CustomPacketPayload {
    public static final Type<FormatStationDirectoryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "format_station_directory")
    );

    /**
     * The record has no fields, so StreamCodec.unit writes nothing and always decodes to this same
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, FormatStationDirectoryPayload> STREAM_CODEC = StreamCodec.unit(new FormatStationDirectoryPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FormatStationDirectoryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof CloudStationMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            cloud.formatStationDirectory();
            // Unlike in the delete handlers, the message and broadcast always happen, since
            // formatStationDirectory returns no result to test.
            player.displayClientMessage(Component.translatable("message.metrocard.cloud_station.formatted"), true);
            SyncLineGroupsPayload.broadcast(player.serverLevel(), null);
        });
    }
}
