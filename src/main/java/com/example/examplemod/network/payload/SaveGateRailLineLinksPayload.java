/*
 * Server-side save of the cloud's map from gate line names to rail line names. For a player with a
 * CloudStationMenu open, it hands the payload's map to the level's MetroCloudData. It then reports
 * how many links the cloud holds and resends the cloud state to every open Cloud Station Tool.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.CloudStationMenu;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveGateRailLineLinksPayload(Map<String, String> links) implements CustomPacketPayload {
    public static final Type<SaveGateRailLineLinksPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_gate_rail_line_links")
    );

    /**
     * The map's wire form comes from CloudStationMenu's writer and reader, so both directions must
     * use that same pair.
     */
    public static final StreamCodec<FriendlyByteBuf, SaveGateRailLineLinksPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> CloudStationMenu.writeLineLinks(buf, payload.links()),
            buf -> new SaveGateRailLineLinksPayload(CloudStationMenu.readLineLinks(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveGateRailLineLinksPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof CloudStationMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            cloud.setGateRailLineLinks(payload.links());
            // The count is read from the cloud after the set call, so it reflects what was stored
            // rather than the size of the raw map.
            player.displayClientMessage(Component.translatable("message.metrocard.cloud_station.rail_links_saved",
                    cloud.getGateRailLineLinks().size()), true);
            SyncTransferLinksPayload.broadcast(player.serverLevel());
        });
    }
}
