/*
 * Handles a client's request to buy a ticket between two stations at a vending machine. The server
 * rechecks that the player is at and using that machine, then works out the route length from the
 * shared MetroCloudData. It turns the fare into whole emeralds, removes them, and opens a
 * ticket-issue menu carrying the route and fare. The record itself is the wire form encoded by
 * STREAM_CODEC, and handle is the server entry point registered in ModNetwork. Every rejection
 * returns before any emerald is taken, so payment happens only once the route is known to be
 * valid.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.TicketVendingBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.TicketIssueMenu;
import com.example.examplemod.menu.TicketVendingMenu;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ConfirmTicketPurchasePayload(
        BlockPos pos,
        String startLine,
        String startStation,
        String endLine,
        String endStation
) implements CustomPacketPayload {
    public static final Type<ConfirmTicketPurchasePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "confirm_ticket_purchase")
    );

    /**
     * Writes the position and then the four names in a fixed order; the reader below must consume
     * them in the same order or the names land in the wrong fields.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfirmTicketPurchasePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos());
                buf.writeUtf(payload.startLine());
                buf.writeUtf(payload.startStation());
                buf.writeUtf(payload.endLine());
                buf.writeUtf(payload.endStation());
            },
            buf -> new ConfirmTicketPurchasePayload(
                    buf.readBlockPos(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConfirmTicketPurchasePayload payload, IPayloadContext context) {
        // enqueueWork moves the body onto the main server thread, where block entities, menus and
        // inventories are read and changed.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            // The position comes from the client, so the block there is checked to really be a
            // vending machine before anything else uses it.
            if (!(serverPlayer.level().getBlockEntity(payload.pos()) instanceof TicketVendingBlockEntity)) {
                return;
            }
            // Squared distance to the block centre must be under 64, meaning within 8 blocks; a
            // player standing exactly 8.0 blocks away is rejected.
            if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) >= 64.0D) {
                return;
            }
            // Also requires the player's open menu to be a vending menu for this same block, tying
            // the request to the screen they are using.
            if (!(serverPlayer.containerMenu instanceof TicketVendingMenu menu)
                    || !menu.getPos().equals(payload.pos())) {
                return;
            }

            // Names are trimmed so surrounding spaces cannot make a blank name pass or change the
            // route lookup; any blank field ends the request silently.
            String startLine = payload.startLine().trim();
            String startStation = payload.startStation().trim();
            String endLine = payload.endLine().trim();
            String endStation = payload.endStation().trim();
            if (startLine.isBlank() || startStation.isBlank() || endLine.isBlank() || endStation.isBlank()) {
                return;
            }
            // Same-station detection compares the normalised forms of both the line and the
            // station names, and a match produces a message instead of a zero-length fare.
            if (MetroCloudData.normalizeLineName(startLine).equals(MetroCloudData.normalizeLineName(endLine))
                    && MetroCloudData.normalizeStationName(startStation).equals(MetroCloudData.normalizeStationName(endStation))) {
                serverPlayer.displayClientMessage(Component.translatable("message.metrocard.ticket.same_station"), true);
                return;
            }

            MetroCloudData cloud = MetroCloudData.get(serverPlayer.serverLevel());
            int stationCount;
            // When both normalised lines match, the single-line count is used; otherwise the
            // transfer count is asked to find a route across both lines.
            if (MetroCloudData.normalizeLineName(startLine).equals(MetroCloudData.normalizeLineName(endLine))) {
                stationCount = cloud.calculateStationCount(startStation, endStation, startLine);
            } else {
                stationCount = cloud.calculateTransferStationCount(startStation, startLine, endStation, endLine);
            }
            // A count of zero or less means no usable route; the player is told and nothing is
            // charged.
            if (stationCount <= 0) {
                serverPlayer.displayClientMessage(Component.translatable("message.metrocard.ticket.invalid_route"), true);
                return;
            }

            // Example: 5 stations at 0.5 per station gives a fare of 2.5, which emeraldCost rounds
            // up to 3 emeralds.
            double fare = stationCount * cloud.getFarePerStation();
            int emeralds = emeraldCost(fare);
            if (!tryTakeEmeralds(serverPlayer, emeralds)) {
                serverPlayer.displayClientMessage(Component.translatable("message.metrocard.ticket.need_emeralds", emeralds), true);
                return;
            }

            serverPlayer.displayClientMessage(Component.translatable(
                    "message.metrocard.ticket.paid",
                    formatFare(fare),
                    emeralds
            ), true);

            // These values are what both the server-side menu and the client buffer receive, so
            // both sides build the issue menu from identical data.
            final String startLineF = startLine;
            final String startStationF = startStation;
            final String endLineF = endLine;
            final String endStationF = endStation;
            final double fareF = fare;

            serverPlayer.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return Component.translatable("gui.metrocard.ticket_vending.issue_title");
                }

                @Override
                public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                    return new TicketIssueMenu(id, inv, payload.pos(), startLineF, startStationF, endLineF, endStationF, fareF);
                }
            }, (RegistryFriendlyByteBuf buf) -> {
                buf.writeBlockPos(payload.pos());
                buf.writeUtf(startLineF);
                buf.writeUtf(startStationF);
                buf.writeUtf(endLineF);
                buf.writeUtf(endStationF);
                buf.writeDouble(fareF);
            });
        });
    }

    /**
     * Rounds the fare up to whole emeralds, with a tiny epsilon that keeps floating-point noise
     * from adding one. For example, 3.0000000000004 becomes 3, not 4, while 2.5 still becomes 3.
     * Any positive fare costs at least 1, so 0.2 gives 1, and zero or negative fares cost nothing.
     */
    public static int emeraldCost(double fare) {
        if (fare <= 0D) {
            return 0;
        }
        return Math.max(1, (int) Math.ceil(fare - 1.0e-9));
    }

    /**
     * Fares within 1e-6 of a whole number print without decimals, so 3.0000001 prints "3". Others
     * get two decimals with a dot whatever the server locale, so 2.5 prints "2.50".
     */
    private static String formatFare(double fare) {
        if (Math.abs(fare - Math.rint(fare)) < 1.0e-6) {
            return String.valueOf((int) Math.rint(fare));
        }
        return String.format(Locale.ROOT, "%.2f", fare);
    }

    /**
     * The full count is checked before anything is removed, so a player who is short loses no
     * emeralds. Stacks are then drained in slot order until the amount is taken, and an amount of
     * zero or less succeeds without touching the inventory.
     */
    private static boolean tryTakeEmeralds(Player player, int amount) {
        if (amount <= 0) {
            return true;
        }
        if (player.getInventory().countItem(Items.EMERALD) < amount) {
            return false;
        }
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.is(Items.EMERALD)) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
        }
        return remaining == 0;
    }
}
