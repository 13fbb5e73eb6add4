/*
 * Carries the cloud's metro line groups from the server to clients. On the server, broadcast
 * builds the payload from the level's MetroCloudData and sends it to players viewing a
 * CloudStationMenu. On the client, the handler stores the list on the open menu and, if the Cloud
 * Station screen is showing, tells it to update from that list.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.client.screen.CloudStationScreen;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.MetroLineGroup;
import com.example.examplemod.menu.BlockMenu;
import com.example.examplemod.menu.CloudStationMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public record SyncLineGroupsPayload(List<MetroLineGroup> lineGroups) implements CustomPacketPayload {
    public static final Type<SyncLineGroupsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "sync_line_groups")
    );

    // Same wire form as SaveLineGroupsPayload.
    public static final StreamCodec<FriendlyByteBuf, SyncLineGroupsPayload> STREAM_CODEC = SaveLineGroupsPayload.STREAM_CODEC.map(
            save -> new SyncLineGroupsPayload(save.lineGroups()),
            sync -> new SaveLineGroupsPayload(sync.lineGroups())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Sends the cloud's groups to every player with a Cloud Station Tool open, except
     * the one whose screen already made the change locally.
     */
    public static void broadcast(ServerLevel level, @Nullable ServerPlayer except) {
        BlockMenu.sendToViewers(level.getServer(), CloudStationMenu.class,
                new SyncLineGroupsPayload(MetroCloudData.get(level).getLineGroups()), except);
    }

    public static void handle(SyncLineGroupsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // On the client, the update is dropped if the player has since closed or left the
            // Cloud Station menu.
            if (context.player().containerMenu instanceof CloudStationMenu menu) {
                menu.setLineGroups(payload.lineGroups());
                // The menu is updated before the screen is notified, so the screen sees the new
                // groups.
                if (Minecraft.getInstance().screen instanceof CloudStationScreen screen) {
                    screen.onLineGroupsUpdated();
                }
            }
        });
    }
}
