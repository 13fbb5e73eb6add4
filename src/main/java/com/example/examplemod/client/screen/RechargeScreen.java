/*
 * Shows a card account's passenger, account and balance, with one button per amount in
 * RechargeMenu.AMOUNTS. A button does not send a custom payload. It sends a menu button click
 * carrying the container id and the amount's index, so the server menu decides what that index
 * does. The balance shown is the menu's value, formatted like ticket fares.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.RechargeMenu;
import com.example.examplemod.SingleLineTicketItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Shows the card's account and balance, with one button per recharge amount. */
public class RechargeScreen extends PanelScreen<RechargeMenu> {
    public RechargeScreen(RechargeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageHeight = 90;
        // Pushes the inherited inventory label far off the panel, so super.renderLabels draws only
        // the title.
        this.inventoryLabelY = Integer.MIN_VALUE;
    }

    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < RechargeMenu.AMOUNTS.length; i++) {
            // Captured per button, because the lambda cannot use the changing loop variable.
            int index = i;
            addRenderableWidget(Button.builder(Component.literal(String.valueOf(RechargeMenu.AMOUNTS[i])),
                    btn -> this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, index))
                    .bounds(leftPos + 8 + i * 41, topPos + 60, 37, 20).build());
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        label(graphics, Component.translatable("gui.metrocard.recharge.account", menu.getAccount(), menu.getPassenger()),
                8, 22);
        label(graphics, Component.translatable("gui.metrocard.recharge.balance",
                SingleLineTicketItem.formatFare(menu.getBalance())), 8, 36);
    }
}
