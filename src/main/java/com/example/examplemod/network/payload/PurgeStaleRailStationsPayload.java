/*
 * Client request with no data that removes stale rail stations from the cloud data. handle runs on
 * the main thread and acts only for a server player with a CloudStationMenu open. It passes the
 * server to purgeStaleRailStations and reports the returned count to that player in the action
 * bar.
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

public record PurgeStaleRailStationsPayload() implements CustomPacketPayload {
    public static final Type<PurgeStaleRailStationsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "purge_stale_rail_stations")
    );

    public static final StreamCodec<FriendlyByteBuf, PurgeStaleRailStationsPayload> STREAM_CODEC = StreamCodec.unit(new PurgeStaleRailStationsPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PurgeStaleRailStationsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Proceeds only for a server sender with a CloudStationMenu open.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof CloudStationMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            int purged = cloud.purgeStaleRailStations(player.serverLevel().getServer());
            // The count is shown even when it is zero, and no line-group broadcast follows a
            // purge.
            player.displayClientMessage(Component.translatable("message.metrocard.cloud_station.purged", purged), true);
        });
    }
}
