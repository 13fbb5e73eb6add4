/*
 * Saves a vending machine's selected line and, optionally, that line's ticket theme colour, as
 * sent from its settings screen. The server rechecks the block and the player's distance, then
 * writes to the block entity and the shared MetroCloudData. If the player has the settings menu
 * open for the same block, the values are mirrored into it.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.TicketVendingBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.TicketVendingSettingsMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveTicketVendingConfigPayload(BlockPos pos, String selectedLine, int themeColor)
        implements CustomPacketPayload {
    public static final Type<SaveTicketVendingConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_ticket_vending_config")
    );

    /**
     * Sends the position, the line name, then the colour as a full 4-byte int; the reader consumes
     * them in that order.
     */
    public static final StreamCodec<FriendlyByteBuf, SaveTicketVendingConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos());
                buf.writeUtf(payload.selectedLine());
                buf.writeInt(payload.themeColor());
            },
            buf -> new SaveTicketVendingConfigPayload(buf.readBlockPos(), buf.readUtf(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveTicketVendingConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            BlockEntity blockEntity = serverPlayer.level().getBlockEntity(payload.pos());
            if (blockEntity instanceof TicketVendingBlockEntity be) {
                // Same 8-block reach rule as ticket purchase: squared distance to the block centre
                // must be below 64.
                if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) >= 64.0D) {
                    return;
                }
                be.setSelectedLine(payload.selectedLine());
                // A colour of 0 means no colour change, so only the selected line is saved; a
                // non-zero colour is stored per line in the cloud data and on this block.
                if (payload.themeColor() != 0) {
                    MetroCloudData cloud = MetroCloudData.get(serverPlayer.serverLevel());
                    cloud.setTicketThemeColor(payload.selectedLine(), payload.themeColor());
                    be.setThemeColor(payload.selectedLine(), payload.themeColor());
                }
                // Keeps the open settings menu in step with what was just saved, so its state
                // matches the block.
                if (serverPlayer.containerMenu instanceof TicketVendingSettingsMenu menu
                        && menu.getPos().equals(payload.pos())) {
                    menu.setSelectedLine(payload.selectedLine());
                    if (payload.themeColor() != 0) {
                        menu.setThemeColor(payload.themeColor());
                    }
                }
            }
        });
    }
}
