/*
 * Client-side reply to RequestScheduleSuggestionsPayload, carrying a line name and the station
 * names found on that line. The handler gives the names to the open TrainScheduleBoardMenu and
 * asks the schedule board screen, if it is showing, to reload its suggestions.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.client.screen.TrainScheduleBoardScreen;
import com.example.examplemod.menu.TrainScheduleBoardMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The station names of a line, for the open schedule editor to offer. */
public record SyncScheduleSuggestionsPayload(String line, List<String> names) implements CustomPacketPayload {
    public static final Type<SyncScheduleSuggestionsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "sync_schedule_suggestions")
    );

    public static final StreamCodec<FriendlyByteBuf, SyncScheduleSuggestionsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.line());
                // writeCollection prefixes the names with their count, and readList rebuilds the
                // list with the matching string reader.
                buf.writeCollection(payload.names(), FriendlyByteBuf::writeUtf);
            },
            buf -> new SyncScheduleSuggestionsPayload(buf.readUtf(), buf.readList(FriendlyByteBuf::readUtf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncScheduleSuggestionsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A reply that arrives after the editor was closed is ignored. The menu is updated
            // before the screen refresh so the screen reads the new names.
            if (context.player().containerMenu instanceof TrainScheduleBoardMenu menu) {
                menu.setSuggestions(payload.names());
                if (Minecraft.getInstance().screen instanceof TrainScheduleBoardScreen screen) {
                    screen.refreshSuggestions();
                }
            }
        });
    }
}
