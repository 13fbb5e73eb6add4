package com.example.examplemod.network;

import com.example.examplemod.network.payload.ConfirmTicketPurchasePayload;
import com.example.examplemod.network.payload.DeleteCloudLineGroupPayload;
import com.example.examplemod.network.payload.DeleteCloudStationPayload;
import com.example.examplemod.network.payload.FormatStationDirectoryPayload;
import com.example.examplemod.network.payload.PurgeStaleRailStationsPayload;
import com.example.examplemod.network.payload.RegisterAccountPayload;
import com.example.examplemod.network.payload.RequestRideHistoryPayload;
import com.example.examplemod.network.payload.RequestScheduleSuggestionsPayload;
import com.example.examplemod.network.payload.SaveCloudSettingsPayload;
import com.example.examplemod.network.payload.SaveGateRailLineLinksPayload;
import com.example.examplemod.network.payload.SaveLineGroupsPayload;
import com.example.examplemod.network.payload.SaveMetroRailStationPayload;
import com.example.examplemod.network.payload.SaveTicketVendingConfigPayload;
import com.example.examplemod.network.payload.SaveTicketVendingLayoutPayload;
import com.example.examplemod.network.payload.SaveTrackSeekerPayload;
import com.example.examplemod.network.payload.SaveTrainScheduleBoardPayload;
import com.example.examplemod.network.payload.SaveTrainSchedulePayload;
import com.example.examplemod.network.payload.SaveTransferLinksPayload;
import com.example.examplemod.network.payload.SetStationNamePayload;
import com.example.examplemod.network.payload.SetTrackSeekerFacePayload;
import com.example.examplemod.network.payload.SyncLineGroupsPayload;
import com.example.examplemod.network.payload.SyncRideHistoryPayload;
import com.example.examplemod.network.payload.SyncScheduleSuggestionsPayload;
import com.example.examplemod.network.payload.SyncTransferLinksPayload;
import com.example.examplemod.network.payload.SyncUsersPayload;
import com.example.examplemod.network.payload.UnbindAutoDoorPayload;
import com.example.examplemod.network.payload.UserManageActionPayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "metrocard")
public class ModNetwork {
    /** Sends the payload to every online player with a menu of this class open, but the one excepted. */
    public static void sendToPlayersWithMenu(MinecraftServer server, Class<? extends AbstractContainerMenu> menuClass,
                                             CustomPacketPayload payload, @Nullable ServerPlayer except) {
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (online != except && menuClass.isInstance(online.containerMenu)) {
                PacketDistributor.sendToPlayer(online, payload);
            }
        }
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(
                RegisterAccountPayload.TYPE,
                RegisterAccountPayload.STREAM_CODEC,
                (t, d) -> RegisterAccountPayload.handle(t, d)
        );

        registrar.playToServer(
                UserManageActionPayload.TYPE,
                UserManageActionPayload.STREAM_CODEC,
                (t, d) -> UserManageActionPayload.handle(t, d)
        );

        registrar.playToServer(
                RequestRideHistoryPayload.TYPE,
                RequestRideHistoryPayload.STREAM_CODEC,
                (t, d) -> RequestRideHistoryPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveLineGroupsPayload.TYPE,
                SaveLineGroupsPayload.STREAM_CODEC,
                (t, d) -> SaveLineGroupsPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveCloudSettingsPayload.TYPE,
                SaveCloudSettingsPayload.STREAM_CODEC,
                (t, d) -> SaveCloudSettingsPayload.handle(t, d)
        );

        registrar.playToServer(
                FormatStationDirectoryPayload.TYPE,
                FormatStationDirectoryPayload.STREAM_CODEC,
                (t, d) -> FormatStationDirectoryPayload.handle(t, d)
        );

        registrar.playToServer(
                PurgeStaleRailStationsPayload.TYPE,
                PurgeStaleRailStationsPayload.STREAM_CODEC,
                (t, d) -> PurgeStaleRailStationsPayload.handle(t, d)
        );

        registrar.playToServer(
                DeleteCloudStationPayload.TYPE,
                DeleteCloudStationPayload.STREAM_CODEC,
                (t, d) -> DeleteCloudStationPayload.handle(t, d)
        );

        registrar.playToServer(
                DeleteCloudLineGroupPayload.TYPE,
                DeleteCloudLineGroupPayload.STREAM_CODEC,
                (t, d) -> DeleteCloudLineGroupPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveTransferLinksPayload.TYPE,
                SaveTransferLinksPayload.STREAM_CODEC,
                (t, d) -> SaveTransferLinksPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveTrainSchedulePayload.TYPE,
                SaveTrainSchedulePayload.STREAM_CODEC,
                (t, d) -> SaveTrainSchedulePayload.handle(t, d)
        );

        registrar.playToServer(
                SaveTrainScheduleBoardPayload.TYPE,
                SaveTrainScheduleBoardPayload.STREAM_CODEC,
                (t, d) -> SaveTrainScheduleBoardPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveMetroRailStationPayload.TYPE,
                SaveMetroRailStationPayload.STREAM_CODEC,
                (t, d) -> SaveMetroRailStationPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveTrackSeekerPayload.TYPE,
                SaveTrackSeekerPayload.STREAM_CODEC,
                (t, d) -> SaveTrackSeekerPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveTicketVendingConfigPayload.TYPE,
                SaveTicketVendingConfigPayload.STREAM_CODEC,
                (t, d) -> SaveTicketVendingConfigPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveTicketVendingLayoutPayload.TYPE,
                SaveTicketVendingLayoutPayload.STREAM_CODEC,
                (t, d) -> SaveTicketVendingLayoutPayload.handle(t, d)
        );

        registrar.playToServer(
                ConfirmTicketPurchasePayload.TYPE,
                ConfirmTicketPurchasePayload.STREAM_CODEC,
                (t, d) -> ConfirmTicketPurchasePayload.handle(t, d)
        );

        registrar.playToServer(
                SetTrackSeekerFacePayload.TYPE,
                SetTrackSeekerFacePayload.STREAM_CODEC,
                (t, d) -> SetTrackSeekerFacePayload.handle(t, d)
        );

        registrar.playToServer(
                UnbindAutoDoorPayload.TYPE,
                UnbindAutoDoorPayload.STREAM_CODEC,
                (t, d) -> UnbindAutoDoorPayload.handle(t, d)
        );

        registrar.playToServer(
                SaveGateRailLineLinksPayload.TYPE,
                SaveGateRailLineLinksPayload.STREAM_CODEC,
                (t, d) -> SaveGateRailLineLinksPayload.handle(t, d)
        );

        registrar.playToServer(
                RequestScheduleSuggestionsPayload.TYPE,
                RequestScheduleSuggestionsPayload.STREAM_CODEC,
                (t, d) -> RequestScheduleSuggestionsPayload.handle(t, d)
        );

        registrar.playToServer(
                SetStationNamePayload.TYPE,
                SetStationNamePayload.STREAM_CODEC,
                (t, d) -> SetStationNamePayload.handle(t, d)
        );

        registrar.playToClient(
                SyncUsersPayload.TYPE,
                SyncUsersPayload.STREAM_CODEC,
                (t, d) -> SyncUsersPayload.handle(t, d)
        );

        registrar.playToClient(
                SyncLineGroupsPayload.TYPE,
                SyncLineGroupsPayload.STREAM_CODEC,
                (t, d) -> SyncLineGroupsPayload.handle(t, d)
        );

        registrar.playToClient(
                SyncTransferLinksPayload.TYPE,
                SyncTransferLinksPayload.STREAM_CODEC,
                (t, d) -> SyncTransferLinksPayload.handle(t, d)
        );

        registrar.playToClient(
                SyncScheduleSuggestionsPayload.TYPE,
                SyncScheduleSuggestionsPayload.STREAM_CODEC,
                (t, d) -> SyncScheduleSuggestionsPayload.handle(t, d)
        );

        registrar.playToClient(
                SyncRideHistoryPayload.TYPE,
                SyncRideHistoryPayload.STREAM_CODEC,
                (t, d) -> SyncRideHistoryPayload.handle(t, d)
        );
    }
}
