package com.example.examplemod.client.screen;

import com.example.examplemod.menu.TicketVendingMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The machine's container screen: it hands over to the station picker at once. */
public class TicketVendingScreen extends AbstractContainerScreen<TicketVendingMenu> {
    private boolean shown;

    public TicketVendingScreen(TicketVendingMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Coming back here from a child screen means leaving the machine.
        if (shown) {
            onClose();
            return;
        }
        shown = true;
        minecraft.setScreen(new TicketBuySingleLineScreen(this, menu));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
