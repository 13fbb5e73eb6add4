package com.example.examplemod.network.payload;

import com.example.examplemod.client.screen.UserManageScreen;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.UserManageMenu;

import java.util.ArrayList;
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
                buf.writeVarInt(payload.rides().size());
                for (MetroCloudData.Ride r : payload.rides()) {
                    buf.writeUtf(r.fromLine());
                    buf.writeUtf(r.fromStation());
                    buf.writeUtf(r.toLine());
                    buf.writeUtf(r.toStation());
                    buf.writeVarInt(r.stations());
                    buf.writeDouble(r.fare());
                }
            },
            buf -> {
                String account = buf.readUtf();
                int n = buf.readVarInt();
                List<MetroCloudData.Ride> rides = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    rides.add(new MetroCloudData.Ride(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                            buf.readVarInt(), buf.readDouble()));
                }
                return new SyncRideHistoryPayload(account, rides);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncRideHistoryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof UserManageMenu menu) {
                menu.setHistory(payload.account(), payload.rides());
                if (Minecraft.getInstance().screen instanceof UserManageScreen screen) {
                    screen.refresh();
                }
            }
        });
    }
}
