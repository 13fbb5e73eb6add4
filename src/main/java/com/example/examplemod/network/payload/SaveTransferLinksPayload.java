/*
 * Server-side save of the cloud's list of transfer links. For a player with a CloudStationMenu
 * open, the handler gives the payload's list to the level's MetroCloudData and reports how many
 * links the cloud holds. It then resends transfer links, line links and settings to every open
 * Cloud Station Tool.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.CloudStationMenu;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveTransferLinksPayload(List<TransferLink> links) implements CustomPacketPayload {
    public static final Type<SaveTransferLinksPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_transfer_links")
    );

    /**
     * The list is encoded by MetroCloudData's own writer and reader, the same pair
     * SyncTransferLinksPayload uses.
     */
    public static final StreamCodec<FriendlyByteBuf, SaveTransferLinksPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> MetroCloudData.writeTransferLinks(buf, payload.links()),
            buf -> new SaveTransferLinksPayload(MetroCloudData.readTransferLinks(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveTransferLinksPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof CloudStationMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            // The message's count is read back from the cloud after this call rather than taken
            // from the payload.
            cloud.setTransferLinks(payload.links());
            player.displayClientMessage(Component.translatable("message.metrocard.cloud_station.transfers_saved",
                    cloud.getTransferLinks().size()), true);
            SyncTransferLinksPayload.broadcast(player.serverLevel());
        });
    }
}
