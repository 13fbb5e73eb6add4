/*
 * Shows a bought ticket in one slot the player can only take from, along with the start station,
 * end station and fare for display. The server-side constructor creates the ticket item from the
 * route and fare and ties the menu to the level through a ContainerLevelAccess. The client
 * constructor reads the route from the buffer and starts with an empty slot. On close, removed
 * gives any ticket still in the slot back to the player, but only where the access is real, which
 * is the server copy.
 */
package com.example.examplemod.menu;

import com.example.examplemod.ModMenus;
import com.example.examplemod.SingleLineTicketItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Hands over a paid ticket: one take-only slot above the player inventory. A ticket left in the
 * slot goes back to the player when the menu closes.
 */
public class TicketIssueMenu extends AbstractContainerMenu {
    /**
     * This holds a real access on the server and ContainerLevelAccess.NULL on the client, and
     * removed depends on that difference.
     */
    private final ContainerLevelAccess access;
    private final Container ticket = new SimpleContainer(1);
    private final String startStation;
    private final String endStation;
    private final double fare;

    public TicketIssueMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Read in ConfirmTicketPurchasePayload's write order; the client copy gets the ticket by slot sync.
        this(id, inv, ContainerLevelAccess.NULL, buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                buf.readUtf(), buf.readDouble(), ItemStack.EMPTY);
    }

    public TicketIssueMenu(int id, Inventory inv, BlockPos pos, String startLine, String startStation,
                           String endLine, String endStation, double fare) {
        // Each server-side construction makes a fresh ticket stack from the given lines, stations
        // and fare.
        this(id, inv, ContainerLevelAccess.create(inv.player.level(), pos), pos, startLine, startStation, endLine,
                endStation, fare, SingleLineTicketItem.create(startLine, startStation, endLine, endStation, fare));
    }

    private TicketIssueMenu(int id, Inventory inv, ContainerLevelAccess access, BlockPos pos, String startLine,
                            String startStation, String endLine, String endStation, double fare, ItemStack issued) {
        super(ModMenus.TICKET_ISSUE.get(), id);
        this.access = access;
        this.startStation = startStation;
        this.endStation = endStation;
        this.fare = fare;
        ticket.setItem(0, issued);
        addSlot(new Slot(ticket, 0, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Nothing can be put into the slot; it only gives the ticket out.
                return false;
            }
        });
        // Player slots come after slot 0, so they fill indices 1 to slots.size() minus 1, which is
        // the range quickMoveStack targets.
        BlockMenu.addPlayerSlots(inv, this::addSlot);
    }

    public double getFare() {
        return fare;
    }

    public String getStartStation() {
        return startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Only the ticket moves, into the player inventory.
        Slot slot = slots.get(index);
        if (index != 0 || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Fills the player slots from last to first because the reverse flag is true; if nothing
        // fits, returning EMPTY reports that nothing moved.
        if (!moveItemStackTo(stack, 1, slots.size(), true)) {
            return ItemStack.EMPTY;
        }
        // After a successful move the slot is emptied, and the copy taken before the move is
        // returned as what was moved.
        slot.set(ItemStack.EMPTY);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Server side only: the client copy has a NULL access.
        access.execute((level, pos) -> clearContainer(player, ticket));
    }
}
