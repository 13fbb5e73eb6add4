/*
 * Pushes the cloud's transfer links, gate-to-rail line links, fare per station and gate reset
 * delay from the server to players with a CloudStationMenu open. The save handlers for settings,
 * line links and transfers call broadcast after changing the cloud; broadcast snapshots the
 * level's MetroCloudData through of and sends the result. On the client, handle applies the whole
 * payload to the open menu and refreshes the transfer links screen if that is the screen showing.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.client.screen.TransferLinksScreen;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.BlockMenu;
import com.example.examplemod.menu.CloudStationMenu;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The cloud's transfer pairs, gate line -> rail line links and settings, to open Cloud Station Tools. */
public record SyncTransferLinksPayload(List<TransferLink> links, Map<String, String> gateRailLineLinks,
        double farePerStation, int gateResetDelayTicks) implements CustomPacketPayload {
    public static final Type<SyncTransferLinksPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "sync_transfer_links")
    );

    public static final StreamCodec<FriendlyByteBuf, SyncTransferLinksPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The write order is links, line links, fare, then delay. The reader builds the
                // record from the same sequence, so the fields cannot be reordered on one side
                // alone.
                MetroCloudData.writeTransferLinks(buf, payload.links());
                CloudStationMenu.writeLineLinks(buf, payload.gateRailLineLinks());
                buf.writeDouble(payload.farePerStation());
                buf.writeVarInt(payload.gateResetDelayTicks());
            },
            buf -> new SyncTransferLinksPayload(MetroCloudData.readTransferLinks(buf), CloudStationMenu.readLineLinks(buf),
                    buf.readDouble(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static SyncTransferLinksPayload of(MetroCloudData cloud) {
        return new SyncTransferLinksPayload(cloud.getTransferLinks(), cloud.getGateRailLineLinks(),
                cloud.getFarePerStation(), cloud.getGateResetDelayTicks());
    }

    public static void broadcast(ServerLevel level) {
        // Passing null as the excluded player means no viewer is skipped, so the player who saved
        // also gets the stored values.
        BlockMenu.sendToViewers(level.getServer(), CloudStationMenu.class, of(MetroCloudData.get(level)), null);
    }

    public static void handle(SyncTransferLinksPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof CloudStationMenu menu) {
                menu.apply(payload);
                // Other screens on this menu still receive the data through apply but are not
                // refreshed here.
                if (Minecraft.getInstance().screen instanceof TransferLinksScreen screen) {
                    screen.refresh();
                }
            }
        });
    }
}
