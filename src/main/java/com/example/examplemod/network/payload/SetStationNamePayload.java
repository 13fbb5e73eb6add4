/*
 * Server-side save of a turnstile gate's station, line and portal settings. The handler checks
 * that the player's open StationNameMenu belongs to the payload's position and that a
 * TurnstileBlockEntity stands there. It trims the three text fields, stores them on the gate, and
 * records the gate's position, station and line in the level's MetroCloudData. The action-bar
 * reply uses one message for an empty station name and another for any other name.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.TurnstileBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.StationNameMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Saves a gate's station, line and portal from StationNameScreen and registers the gate in the cloud. */
public record SetStationNamePayload(BlockPos pos, String stationName, String lineName, boolean multiPortal, String portalName)
        implements CustomPacketPayload {
    public static final Type<SetStationNamePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "set_station_name")
    );

    public static final StreamCodec<FriendlyByteBuf, SetStationNamePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Five fields go out in a fixed order, with the boolean between the line and the
                // portal name; the decoder reads them back in the same sequence.
                buf.writeBlockPos(payload.pos());
                buf.writeUtf(payload.stationName());
                buf.writeUtf(payload.lineName());
                buf.writeBoolean(payload.multiPortal());
                buf.writeUtf(payload.portalName());
            },
            buf -> new SetStationNamePayload(buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetStationNamePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof StationNameMenu menu)
                    || !menu.getPos().equals(payload.pos())
                    || !(player.level().getBlockEntity(payload.pos()) instanceof TurnstileBlockEntity gate)) {
                return;
            }
            // Trimming turns "  Central " into "Central" and input made only of spaces into an
            // empty string.
            gate.setStation(payload.stationName().trim(), payload.lineName().trim(), payload.multiPortal(),
                    payload.portalName().trim());
            // The cloud call runs whether or not the name is empty and reads the values back from
            // the gate; the portal fields are kept only on the gate.
            MetroCloudData.get(player.serverLevel()).registerTurnstile(
                    player.serverLevel().dimension(), payload.pos(), gate.getStationName(), gate.getLineName());
            player.displayClientMessage(Component.translatable(gate.getStationName().isEmpty() ? "message.metrocard.station_name.empty"
                    : "message.metrocard.station_name.saved", gate.getStationName(), gate.getLineName()), true);
        });
    }
}
