/*
 * Server-side save of the cloud's fare per station and gate reset delay. The handler acts only for
 * a player whose open menu is a CloudStationMenu. It writes both values into the level's
 * MetroCloudData, pushes the new state to Cloud Station Tool viewers through
 * SyncTransferLinksPayload, and confirms on the action bar.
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

public record SaveCloudSettingsPayload(double farePerStation, int gateResetDelayTicks) implements CustomPacketPayload {
    public static final Type<SaveCloudSettingsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_cloud_settings")
    );

    public static final StreamCodec<FriendlyByteBuf, SaveCloudSettingsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The reader below takes a double and then a VarInt, so this write order must stay
                // in step with it.
                buf.writeDouble(payload.farePerStation());
                buf.writeVarInt(payload.gateResetDelayTicks());
            },
            buf -> new SaveCloudSettingsPayload(buf.readDouble(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveCloudSettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof CloudStationMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            cloud.setSettings(payload.farePerStation(), payload.gateResetDelayTicks());
            // SyncTransferLinksPayload.broadcast names no player to skip, so the sender's own menu
            // also receives the saved values.
            SyncTransferLinksPayload.broadcast(player.serverLevel());
            // The message shows the values read back from the cloud rather than the payload's, so
            // it reports what setSettings actually kept.
            player.displayClientMessage(Component.translatable("message.metrocard.cloud_station.settings_saved",
                    cloud.getFarePerStation(), cloud.getGateResetDelayTicks()), true);
        });
    }
}
