/*
 * Carries the whole edited list of metro line groups from the cloud station screen to the server.
 * The server stores the list in MetroCloudData, then pushes the resulting groups to every player
 * in the same level who has that screen open. STREAM_CODEC writes a group count followed by each
 * group. Station entries are encoded by MetroCloudData's shared entry helpers so they match other
 * payloads that use them.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.LineStationEntry;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.MetroLineGroup;
import com.example.examplemod.menu.CloudStationMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveLineGroupsPayload(List<MetroLineGroup> lineGroups) implements CustomPacketPayload {
    public static final Type<SaveLineGroupsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_line_groups")
    );

    public static final StreamCodec<FriendlyByteBuf, SaveLineGroupsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.lineGroups().size());
                for (MetroLineGroup group : payload.lineGroups()) {
                    writeGroup(buf, group);
                }
            },
            buf -> {
                // The count comes from the sender and exactly that many groups are read; a count
                // of zero yields an empty list.
                int count = buf.readVarInt();
                List<MetroLineGroup> groups = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    groups.add(readGroup(buf));
                }
                return new SaveLineGroupsPayload(groups);
            }
    );

    /**
     * Group layout on the wire is name, enabled, collapsed, circular, station count, then the
     * entries; readGroup must mirror this order exactly.
     */
    private static void writeGroup(FriendlyByteBuf buf, MetroLineGroup group) {
        buf.writeUtf(group.lineName());
        buf.writeBoolean(group.enabled());
        buf.writeBoolean(group.collapsed());
        buf.writeBoolean(group.circular());
        buf.writeVarInt(group.stations().size());
        for (LineStationEntry entry : group.stations()) {
            MetroCloudData.writeStationEntry(buf, entry);
        }
    }

    private static MetroLineGroup readGroup(FriendlyByteBuf buf) {
        String lineName = buf.readUtf();
        boolean enabled = buf.readBoolean();
        boolean collapsed = buf.readBoolean();
        boolean circular = buf.readBoolean();
        int stationCount = buf.readVarInt();
        List<LineStationEntry> stations = new ArrayList<>();
        for (int i = 0; i < stationCount; i++) {
            stations.add(MetroCloudData.readStationEntry(buf));
        }
        return new MetroLineGroup(lineName, enabled, collapsed, circular, stations);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveLineGroupsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            // Only players with a cloud station menu open may save; no block position or distance
            // is checked here.
            if (!(serverPlayer.containerMenu instanceof CloudStationMenu)) {
                return;
            }

            MetroCloudData cloud = MetroCloudData.get(serverPlayer.serverLevel());
            cloud.applyLineGroups(serverPlayer.serverLevel(), payload.lineGroups());
            // Totals stations across all submitted groups for the message, so groups of 3 and 4
            // stations report 7.
            int stationCount = payload.lineGroups().stream().mapToInt(group -> group.stations().size()).sum();
            serverPlayer.displayClientMessage(
                    Component.translatable("message.metrocard.cloud_station.saved_count", stationCount), true);

            // The sync is built from the cloud's groups after applying, not from the payload, so
            // clients see what was actually stored; the sender also receives it if their menu is
            // still open.
            SyncLineGroupsPayload sync = new SyncLineGroupsPayload(cloud.getLineGroups());
            // Only players in the sender's level are considered, so players in other levels with
            // the menu open get no update.
            for (ServerPlayer online : serverPlayer.serverLevel().players()) {
                if (online.containerMenu instanceof CloudStationMenu) {
                    PacketDistributor.sendToPlayer(online, sync);
                }
            }
        });
    }
}
