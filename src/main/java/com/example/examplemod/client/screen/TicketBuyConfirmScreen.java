/*
 * Shows a chosen route and its fare, with the emerald cost from
 * ConfirmTicketPurchasePayload.emeraldCost, and asks for confirmation. Confirm sends only the
 * vending menu's position and the four route strings, not the fare. It leaves this screen open for
 * the server's reply. Back and Esc return to the parent screen.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.SingleLineTicketItem;
import com.example.examplemod.menu.TicketVendingMenu;
import com.example.examplemod.network.payload.ConfirmTicketPurchasePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shows the chosen route and its fare in emeralds. Confirm sends the purchase; the server then
 * opens the issue screen, or answers with a message and this screen stays.
 */
public class TicketBuyConfirmScreen extends Screen {
    private final Screen parent;
    private final TicketVendingMenu menu;
    private final String startLine;
    private final String startStation;
    private final String endLine;
    private final String endStation;
    /**
     * Used only for display. The purchase payload does not carry it.
     */
    private final double fare;

    public TicketBuyConfirmScreen(Screen parent, TicketVendingMenu menu, String startLine, String startStation,
                                  String endLine, String endStation, double fare) {
        super(Component.translatable("gui.metrocard.ticket_vending.confirm_title"));
        this.parent = parent;
        this.menu = menu;
        this.startLine = startLine;
        this.startStation = startStation;
        this.endLine = endLine;
        this.endStation = endStation;
        this.fare = fare;
    }

    @Override
    protected void init() {
        // The confirm button sits right of centre and Back to its left, each 80 pixels wide with a
        // 4-pixel gap from the centre.
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.ticket_vending.confirm"),
                b -> PacketDistributor.sendToServer(new ConfirmTicketPurchasePayload(
                        menu.getPos(), startLine, startStation, endLine, endStation)))
                .bounds(width / 2 + 4, height / 2 + 30, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"), b -> onClose())
                .bounds(width / 2 - 84, height / 2 + 30, 80, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2;
        int y = height / 2 - 40;
        graphics.drawCenteredString(font, title, x, y, 0xFFFFFF);
        SingleLineTicketViewScreen.drawRoute(graphics, font, x, y, startStation, startLine, endStation, endLine,
                Component.translatable("gui.metrocard.ticket_vending.confirm_fare",
                        SingleLineTicketItem.formatFare(fare), ConfirmTicketPurchasePayload.emeraldCost(fare)));
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * Returning false keeps a singleplayer world running while the player decides.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
