/*
 * Shows the ticket-issue container with a background drawn from plain colour rectangles, plus a
 * one-line route summary built from the menu's start station, end station and fare.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.TicketIssueMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * 出票界面：以纯色块绘制背景，并显示起讫站与票价。
 */
public class TicketIssueScreen extends AbstractContainerScreen<TicketIssueMenu> {
    public TicketIssueScreen(TicketIssueMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // A light 1 px outer edge, a darker body, a lighter player-inventory area from y 83 to
        // 160, and an 18×18 frame with a 16×16 inside behind one slot at (79,34).
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFF8B8B8B);
        graphics.fill(leftPos + 7, topPos + 83, leftPos + 169, topPos + 160, 0xFFC6C6C6);
        graphics.fill(leftPos + 79, topPos + 34, leftPos + 97, topPos + 52, 0xFF373737);
        graphics.fill(leftPos + 80, topPos + 35, leftPos + 96, topPos + 51, 0xFF8B8B8B);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // These coordinates are relative to the panel's top-left, because the container screen
        // translates before calling renderLabels.
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
        String fare = formatFare(menu.getFare());
        guiGraphics.drawString(
                font,
                Component.translatable("gui.metrocard.ticket_vending.issue_route", menu.getStartStation(), menu.getEndStation(), fare),
                8,
                18,
                0x404040,
                false
        );
    }

    private static String formatFare(double fare) {
        // Whole numbers print without decimals and others with two: 4.0 → "4", 4.25 → "4.25".
        if (Math.abs(fare - Math.rint(fare)) < 0.000001D) {
            return String.valueOf((int) Math.rint(fare));
        }
        return String.format(java.util.Locale.ROOT, "%.2f", fare);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The hovered-slot tooltip is drawn after everything else so it stays on top.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
