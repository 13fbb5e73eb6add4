/*
 * Server-side handler that answers a client's request for the station names on one rail line. On
 * the main thread it normalizes the requested line and scans the rail stations registered in the
 * player's level. It collects the distinct names whose line matches and sends them back to that
 * same player in a SyncScheduleSuggestionsPayload.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.rail.RegisteredStationTracks;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks for the names of the rail stations on a line; answered by SyncScheduleSuggestionsPayload. */
public record RequestScheduleSuggestionsPayload(String line) implements CustomPacketPayload {
    public static final Type<RequestScheduleSuggestionsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "request_schedule_suggestions")
    );

    public static final StreamCodec<FriendlyByteBuf, RequestScheduleSuggestionsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.line()),
            buf -> new RequestScheduleSuggestionsPayload(buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestScheduleSuggestionsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Only this normalized form is compared with each station's line; the reply below
            // still carries the line exactly as the client sent it.
            String line = MetroCloudData.normalizeLineName(payload.line());
            // A linked set drops repeated names and keeps first-seen order, so stations A, B, A on
            // the line give [A, B].
            Set<String> names = new LinkedHashSet<>();
            for (MetroCloudData.RailStation s : RegisteredStationTracks.stationsIn(player.serverLevel())) {
                if (s.line().equals(line)) {
                    names.add(s.name());
                }
            }
            // List.copyOf turns the set into an unmodifiable list in the set's iteration order
            // before it is sent.
            PacketDistributor.sendToPlayer(player, new SyncScheduleSuggestionsPayload(payload.line(), List.copyOf(names)));
        });
    }
}
