/*
 * Client request for one account's ride history in the User Manage screen. handle runs on the main
 * thread and acts only for a server player with a UserManageMenu open. It looks the account up and
 * replies with a SyncRideHistoryPayload carrying the requested number and its rides.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.UserManageMenu;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestRideHistoryPayload(String account) implements CustomPacketPayload {
    public static final Type<RequestRideHistoryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "request_ride_history")
    );

    public static final StreamCodec<FriendlyByteBuf, RequestRideHistoryPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.account()),
            buf -> new RequestRideHistoryPayload(buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestRideHistoryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The packet is ignored unless the sender is a server player with a UserManageMenu
            // open.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof UserManageMenu)) {
                return;
            }
            MetroCloudData.Account account = MetroCloudData.get(player.serverLevel()).getAccount(payload.account());
            // An unknown account is answered with an empty list, so a reply is sent whenever the
            // menu check passes.
            List<MetroCloudData.Ride> rides = account == null ? List.of() : account.rides;
            // The reply carries the account string exactly as it was requested, not trimmed or
            // looked up.
            PacketDistributor.sendToPlayer(player, new SyncRideHistoryPayload(payload.account(), rides));
        });
    }
}
