/*
 * Carries a ticket layout for one line of a vending block from client to server, where the layout
 * maps each string key to a two-float pair. The codec writes the position, then the line name,
 * then the layout, and the reader must consume them in that same order. On the server thread,
 * handle checks that a server player is within reach of a TicketVendingBlockEntity. It then stores
 * the layout in MetroCloudData and in the block entity, and also in the player's open settings
 * menu when that menu belongs to the same position.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.TicketVendingBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.TicketVendingSettingsMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveTicketVendingLayoutPayload(BlockPos pos, String lineName, Map<String, float[]> layout) implements CustomPacketPayload {
    public static final Type<SaveTicketVendingLayoutPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("metrocard", "save_ticket_vending_layout"));
    public static final StreamCodec<FriendlyByteBuf, SaveTicketVendingLayoutPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeBlockPos(p.pos());
                b.writeUtf(p.lineName());
                writeLayout(b, p.layout());
            },
            b -> new SaveTicketVendingLayoutPayload(b.readBlockPos(), b.readUtf(), readLayout(b))
    );

    /**
     * Writes the entry count as a VarInt, then each key and elements 0 and 1 of its array. Any
     * further floats are dropped, and an array shorter than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void writeLayout(FriendlyByteBuf b, Map<String, float[]> layout) {
        b.writeVarInt(layout.size());
        for (var e : layout.entrySet()) { b.writeUtf(e.getKey()); float[] p = e.getValue(); b.writeFloat(p[0]); b.writeFloat(p[1]); }
    }
    public static Map<String, float[]> readLayout(FriendlyByteBuf b) {
        int n = b.readVarInt();
        Map<String, float[]> m = new LinkedHashMap<>();
        // Java evaluates arguments left to right, so the first float read becomes element 0.
        // LinkedHashMap keeps the wire order, and a repeated key keeps only its last pair.
        for (int i = 0; i < n; i++) m.put(b.readUtf(), new float[]{b.readFloat(), b.readFloat()});
        return m;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveTicketVendingLayoutPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var maybePlayer = context.player();
            if (!(maybePlayer instanceof ServerPlayer player)) return;

            var blockEntity = player.level().getBlockEntity(payload.pos());
            if (!(blockEntity instanceof TicketVendingBlockEntity be)) return;
            // Measures from the block centre, and 64 is 8 squared. A player exactly 8 blocks away
            // is already rejected.
            if (player.distanceToSqr(payload.pos().getX() + 0.5, payload.pos().getY() + 0.5, payload.pos().getZ() + 0.5) >= 64.0) return;

            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            cloud.setTicketLayoutForLine(payload.lineName(), payload.layout());
            be.setLayoutForLine(payload.lineName(), payload.layout());

            var containerMenu = player.containerMenu;
            // Only a settings menu opened for this same position is refreshed, so a menu for
            // another machine keeps its own layout.
            if (containerMenu instanceof TicketVendingSettingsMenu menu && menu.getPos().equals(payload.pos())) {
                menu.setLayoutForLine(payload.lineName(), payload.layout());
            }
        });
    }
}
