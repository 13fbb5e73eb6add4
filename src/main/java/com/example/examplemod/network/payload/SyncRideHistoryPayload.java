/*
 * Sends one account's ride history from the server to a client viewing a UserManageMenu. Each ride
 * goes over the wire as four strings, a VarInt station count and a double fare. On the client, the
 * handler stores the account and rides on the open menu and refreshes the user management screen
 * if it is showing.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.client.screen.UserManageScreen;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.UserManageMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncRideHistoryPayload(String account, List<MetroCloudData.Ride> rides) implements CustomPacketPayload {
    public static final Type<SyncRideHistoryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "sync_ride_history")
    );

    public static final StreamCodec<FriendlyByteBuf, SyncRideHistoryPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.account());
                // Field order must match the Ride constructor arguments the reader uses: from
                // line, from station, to line, to station, stations, fare.
                buf.writeCollection(payload.rides(), (b, r) -> {
                    b.writeUtf(r.fromLine());
                    b.writeUtf(r.fromStation());
                    b.writeUtf(r.toLine());
                    b.writeUtf(r.toStation());
                    b.writeVarInt(r.stations());
                    b.writeDouble(r.fare());
                });
            },
            buf -> new SyncRideHistoryPayload(buf.readUtf(), buf.readList(b -> new MetroCloudData.Ride(
                    b.readUtf(), b.readUtf(), b.readUtf(), b.readUtf(), b.readVarInt(), b.readDouble())))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncRideHistoryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // If the user management menu is no longer open when the packet arrives, the history
            // is discarded.
            if (context.player().containerMenu instanceof UserManageMenu menu) {
                menu.setHistory(payload.account(), payload.rides());
                if (Minecraft.getInstance().screen instanceof UserManageScreen screen) {
                    screen.refresh();
                }
            }
        });
    }
}
