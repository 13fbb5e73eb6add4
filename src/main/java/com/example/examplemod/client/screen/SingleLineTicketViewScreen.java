/*
 * Displays one single-line ticket's route, fare and status, read from the ItemStack through
 * SingleLineTicketItem helpers. A stack that is not a valid ticket shows only a blank-ticket line.
 * drawRoute holds the route layout that TicketBuyConfirmScreen reuses, so both screens place the
 * from, to and fare lines the same way.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.SingleLineTicketItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Shows a ticket's route, fare and status. */
public class SingleLineTicketViewScreen extends Screen {
    private final ItemStack ticket;

    public SingleLineTicketViewScreen(ItemStack ticket) {
        super(Component.translatable("gui.metrocard.ticket_view.title"));
        this.ticket = ticket;
    }

    /**
     * Opens the view on the client singleton, replacing whatever screen is open.
     */
    public static void open(ItemStack stack) {
        Minecraft.getInstance().setScreen(new SingleLineTicketViewScreen(stack));
    }

    @Override
    protected void init() {
        // Back closes this screen with Screen's own onClose; no parent is stored.
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"), b -> onClose())
                .bounds(width / 2 - 40, height / 2 + 40, 80, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2;
        int y = height / 2 - 40;
        graphics.drawCenteredString(font, title, x, y, 0xFFFFFF);
        // Returns early so the route getters are never called on an invalid stack.
        if (!SingleLineTicketItem.isValidTicket(ticket)) {
            graphics.drawCenteredString(font, Component.translatable("item.metrocard.single_line_ticket.blank"), x, y + 16, 0xFFFFFF);
            return;
        }
        drawRoute(graphics, font, x, y, SingleLineTicketItem.getStartStation(ticket), SingleLineTicketItem.getStartLine(ticket),
                SingleLineTicketItem.getEndStation(ticket), SingleLineTicketItem.getEndLine(ticket),
                Component.translatable("item.metrocard.single_line_ticket.fare",
                        SingleLineTicketItem.formatFare(SingleLineTicketItem.getFare(ticket))));
        // Placed at y + 56, just under drawRoute's fare line at y + 44.
        graphics.drawCenteredString(font, SingleLineTicketItem.statusLabel(ticket), x, y + 56, 0xFFFFFF);
    }

    /** Draws a route's from and to lines and its fare line below a title drawn at y. */
    static void drawRoute(GuiGraphics graphics, Font font, int x, int y, String startStation, String startLine,
                          String endStation, String endLine, Component fare) {
        // Offsets are measured from the title's y: from at +16, to at +28 and the fare at +44,
        // leaving a gap before the fare.
        graphics.drawCenteredString(font, Component.translatable("gui.metrocard.ticket_view.from",
                startStation, startLine), x, y + 16, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("gui.metrocard.ticket_view.to",
                endStation, endLine), x, y + 28, 0xFFFFFF);
        graphics.drawCenteredString(font, fare, x, y + 44, 0xFFFF55);
    }

    /**
     * Returning false keeps a singleplayer world running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
